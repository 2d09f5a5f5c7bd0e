/*
 * Turns a comlink XML document into a list of comlink KPIs during a SAX parse. startElement
 * creates and fills a KPI for each message element from its id, title and expires attributes, and
 * characters gathers text. endElement stamps the message with its content, reception time and
 * new-message statuses before keeping it. The list becomes the result only when a response element
 * closes, and at that point it is also written to the object cache. State is kept across
 * callbacks, so one instance serves one parse.
 */
package com.v3d.equalcore.internal.comlink;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.message.EQMessageStatus;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.kpi.base.EQComlinkKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.ObjectCacheUtils;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Content handler for receiving messages
 * 
 *
 */
public class ComlinkXmlHandler extends DefaultHandler
{
	@NonNull
	private final KpiProviderService provider;

	/** Message Part */
	private EQComlinkKpi currentMessage;
	/** Buffer used to get the content of the tag */
	private @NonNull StringBuilder textBuffer;
	/** Result */
	private KpiListHolder resultHolder;
	/**
	 * Messages are collected across the whole document, and this same list object is both cached
	 * and handed to the result holder.
	 */
	private @NonNull ArrayList<EQComlinkKpi> messages;
	/**
	 * This flag is true between the start and end of a response element, and it only gates the
	 * error-tag log line.
	 */
	private boolean inResponse = false;
	
	/**
	 * Constructor
	 * 
	 * @param p_oProvider
	 *            The provider
	 */
	public ComlinkXmlHandler(@NonNull KpiProviderService p_oProvider) {
        textBuffer = new StringBuilder();
        messages = new ArrayList<>();
        provider = p_oProvider;
	}
	
	/**
     * Retrieve the result
     * @return The parsed messages, or null if no response tag was found
     */
    public KpiListHolder getResult() {
    	return resultHolder;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * External entities are never resolved; an empty source is returned instead.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] p_oCh, int p_nStart, int p_nLength) throws SAXException {
    	// SAX may deliver one element's text in several chunks, so the chunks are appended here
    	// and read only at the end tag.
    	textBuffer.append(p_oCh, p_nStart, p_nLength);
    }


	/**
     * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
     */
    @Override
    public void endElement(String uri, String localName, String element) throws SAXException {
        if ("message".equals(element)){
			/*
			 * Add current Message Information to Message list
			 */

            final Date now = new Date(System.currentTimeMillis());
            currentMessage.getComlinkKpiPart().setReceptionDate(now);

            // Content is all text gathered since the previous end tag, trimmed, so whitespace
            // before the message start and around its body is dropped.
            currentMessage.getComlinkKpiPart().setContent(textBuffer.toString().trim());
            currentMessage.getComlinkKpiPart().setReadStatus(EQMessageStatus.MESSAGE_NEW_STATUS.getKey());

            currentMessage.getComlinkKpiPart().setReadKPIStatus(201);

            currentMessage.getComlinkKpiPart().setReceptionKPIStatus(101);
            // A message whose ID stayed 0 is logged and discarded, even though the stamping above
            // has already been applied to it.
            if(currentMessage.getComlinkKpiPart().getMessageID() != 0) {
                messages.add(currentMessage);
            }
            else {
            	EQLog.d("V3D-EQ-COMLINK", "Empty Message from config file");
            }
        }
        if ("response".equals(element)) {
        	inResponse = false;
        	// The application context comes from the FULL-mode kernel in KernelRegistry, and the
        	// cache is written before setKpis, so both hold the same list.
        	ObjectCacheUtils.saveToCache(KernelRegistry.getInstance().getKernel(KernelMode.FULL).getApplicationContext(), "com.v3d.eqcore.newMessages", messages, false);
        	// resultHolder was created at the matching response start tag. Messages closed outside
        	// any response element still end up in this list.
        	resultHolder.setKpis(messages);
        }
        // The buffer is reset after every end tag, so text that comes before a nested child's end
        // tag does not reach the parent element.
        textBuffer = new StringBuilder();
    }


    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String element, Attributes attributes) throws SAXException {

    	if("response".equals(element)) {
    		EQLog.i("V3D-EQ-COMLINK", "Response Tag Found for Message");
    		inResponse = true;
    		// A second response element replaces the holder, while the messages list keeps growing
    		// across both.
    		resultHolder = new KpiListHolder();
    	}
    	if("error".equals(element) && inResponse) {
    		EQLog.i("V3D-EQ-COMLINK", "Error Tag Found for Message");
    	}
    	
        if ("message".equals(element)) {

            EQLog.i("V3D-EQ-COMLINK", "Start Tag Found for Message");
            SimpleDateFormat sdf;


            // Create new message object for new message
            // Value might be null if not set in Config file
            String messageID;
            
            // Each message start replaces currentMessage, and fillKpi receives the current time
            // for both of its time arguments together with the provider.
            currentMessage = new EQComlinkKpi(EQServiceMode.SLM);
            
            final long currentTime = System.currentTimeMillis();
            EQKpiBuilder.getInstance().fillKpi(currentMessage, currentTime, currentTime, provider);
            
            // Expiry is parsed with minute precision in the device's default locale and time zone.
            // An expires value that cannot be parsed is logged, and the message then gets no
            // expiration date.
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
            
            Date expirationDate = null;
            String expires = attributes.getValue("expires");
            if (expires != null) {
                try{
                     expirationDate = sdf.parse(expires);
                }catch(ParseException pe){
                	EQLog.d("V3D-EQ-COMLINK", pe+" [error: "+attributes+" : "+attributes.getValue("expires")+"]");
                }
            }
           
            if(expirationDate != null)
            	currentMessage.getComlinkKpiPart().setExpirationDate(expirationDate);
            
            // A non-numeric id is logged and left unset, so the message is dropped like one
            // without an id.
            messageID = attributes.getValue("id");
            if(messageID != null) {
            	try {
            		currentMessage.getComlinkKpiPart().setMessageID(Integer.parseInt(messageID));
            	} catch (NumberFormatException nfe) {
            		EQLog.d("V3D-EQ-COMLINK", nfe+" [error: "+attributes+" : "+messageID+"]");
            	}
            }
            
            if (attributes.getValue("title") != null)
            	currentMessage.getComlinkKpiPart().setTitle(attributes.getValue("title"));
        }
    }
}
