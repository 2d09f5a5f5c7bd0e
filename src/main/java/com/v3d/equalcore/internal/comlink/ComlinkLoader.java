/*
 * Fetches comlink messages over HTTP, parses the XML body into comlink KPIs and reports the
 * outcome through a ComlinkHandler bound to the caller's looper. run is meant for a worker thread.
 * It calls loadFromUrl, which executes the request and hands the body stream to parseStream, where
 * a ComlinkXmlHandler builds the list. A successful load reaches the listener's onLoaded, and any
 * EQTechnicalException reaches its onError. All fields are fixed at construction, so one instance
 * always loads the same URL with the same provider.
 */
package com.v3d.equalcore.internal.comlink;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.MessageWebService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Class for the loader of ComLink messages
 *
 */
public class ComlinkLoader implements Runnable{
	
	@NonNull
    private final KpiProviderService provider;
	@NonNull
    private final String url;
	@NonNull
    private final ComlinkHandler handler;
	@NonNull
    private final MessageWebService requestExecutor;
	
	/**
	 * Constructor
	 * 
	 * @param p_oConfigMgr
	 *            Web service
	 * @param p_oUrl
	 *            The URL
	 * @param p_oProvider
	 *            The provider
	 * @param p_oLooper
	 *            The Looper (used for Handler)
	 * @param p_oListener
	 *            The listener (used for Callback)
	 */
	public ComlinkLoader(@NonNull MessageWebService p_oConfigMgr, @NonNull String p_oUrl, @NonNull KpiProviderService p_oProvider, @NonNull Looper p_oLooper, @NonNull ComlinkLoadListener p_oListener) {
		provider = p_oProvider;
		requestExecutor = p_oConfigMgr;
		url = p_oUrl;
		// Init of the handler
		handler = new ComlinkHandler(p_oListener, p_oLooper);
	}
	
	/**
	 * Load from the URL
	 */
	private KpiListHolder loadFromUrl() throws EQTechnicalException {
		EQLog.d("V3D-EQ-COMLINK", "loadFromUrl()");
		try {

			MessageWebService.Request request = new MessageWebService.Request();
			request.setUrl(url);

			WebServiceResponse response = requestExecutor.execute(request);

			// A 304 Not Modified answer skips parsing and returns a fresh holder, so the listener
			// gets an empty list rather than an error.
			if (HttpURLConnection.HTTP_NOT_MODIFIED == response.getStatusCode()) {
				return new KpiListHolder();
			}

			return parseStream(response.openBodyStream());
		} catch (IOException | EQTechnicalException exc) {
			EQLog.d("V3D-EQ-COMLINK", exc.getMessage());
			// Any EQTechnicalException raised above, including the code 6000 parse errors from
			// parseStream, is caught here and rewrapped as code 5000 with the original as its
			// cause, so every error passed to onError carries 5000.
			throw new EQTechnicalException(5000, "Network error", exc);
		}
	}
	
	/**
	 * Load in a background process
	 */
	@Override
	public void run() {
		// Configure a valid thread
        Thread.currentThread().setName("ASYNCTASK_ComlinkLoader_" + System.currentTimeMillis());
		
		try {
			// Parse the result
	        KpiListHolder result = loadFromUrl();
	        // getKpis is not null here: the 304 path uses the holder's own empty list, and
	        // parseStream rejects a null holder.
	        handler.sendKpis(result.getKpis());
	        
		} catch (EQTechnicalException p_oException) {
			handler.sendError(p_oException);
		}
	}
	
	/**
	 * Load from an existing inputStream
	 * 
	 * @param p_oInputStream
	 *            The input stream
	 */
	private KpiListHolder parseStream(InputStream p_oInputStream) throws EQTechnicalException {
		EQLog.d("V3D-EQ-COMLINK", "loadFromStream()");
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser;

        try {
	        saxParser = factory.newSAXParser();
	        // A new content handler is built for each parse because it keeps per-document state,
	        // such as the current message and the text buffer, and it uses the provider to fill
	        // each KPI.
	        ComlinkXmlHandler handler = new ComlinkXmlHandler(provider);
	        
	        long p_nStart = System.currentTimeMillis();
	        
	        saxParser.parse(p_oInputStream, handler);
	        EQLog.i("V3D-EQ-COMLINK", "Parse in %s ms"+(System.currentTimeMillis()-p_nStart));
	        KpiListHolder result = handler.getResult();
	        
	        // getResult stays null when the document had no response element, and that case is
	        // reported as parse error 6000.
	        if(result == null) {
	        	throw new EQTechnicalException(6000, "Parsing error, no content found");
	        }
	        
	        return result;
        } catch (SAXException p_oException1) {
        	EQLog.d("V3D-EQ-COMLINK", "Sax error (" + p_oException1 + ")");
        	throw new EQTechnicalException(6000, "Parsing error", p_oException1);
		} catch (IOException p_oException2) {
			EQLog.d("V3D-EQ-COMLINK", "IO error (" + p_oException2 + ")");
			throw new EQTechnicalException(5000, "IO error", p_oException2);
		} catch (ParserConfigurationException p_oException3) {
			EQLog.d("V3D-EQ-COMLINK", "Parsing error (" + p_oException3 + ")");
        	throw new EQTechnicalException(6000, "Parsing error", p_oException3);
		}
	}
}
