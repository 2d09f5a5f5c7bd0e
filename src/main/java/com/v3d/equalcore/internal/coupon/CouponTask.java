/*
 * Runs one coupon validation on a worker thread. It builds request parameters from the code and
 * the current time in epoch seconds, calls the coupon web service and parses the XML body. It then
 * reports exactly one outcome through CouponHandler, which delivers it to the listener on the
 * looper. Server error codes are mapped to EQTechnicalException codes by errorForCode, and
 * transport and parsing failures become 5000 or 6000.
 */
package com.v3d.equalcore.internal.coupon;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.CouponWebService;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Used to send a coupon to the server.
 */
class CouponTask implements Runnable {

    /**
     * The web service api
     */
    private final CouponWebService api;

    /**
     * The coupon handler
     */
    private final CouponHandler handler;

    /**
     * The coupon code
     */
    private final String couponCode;

    /**
     * Constructor.
     *
     * @param api       The server api
     * @param looper   The looper used to dispatch results.
     * @param listener The callback called from the async task
     */
    public CouponTask(@NonNull CouponWebService api, String couponCode, @NonNull Looper looper, @NonNull CouponMessageListener listener) {

        // Wraps the listener in a CouponHandler bound to the looper, so results reach the listener
        // on that looper's thread and not on the executor thread.
        this(
                new CouponHandler(listener, looper),
                api,
                couponCode
        );

    }

    /**
     * Collaborators come in as parameters, so tests can drive it with stubs. It returns true only
     * after sendSuccess, and every false path has already sent one error.
     */
    boolean execute(CouponWebService api, CouponHandler handler, String couponCode) {

        CouponWebService.CouponRequestParams requestParams = new CouponWebService.CouponRequestParams();
        // The validation time is in seconds: 12345678 ms gives 12345.
        requestParams
                .setCode(couponCode)
                .setValidatedOnDqa(System.currentTimeMillis() / 1000);

        try {
            WebServiceResponse response = api.requestCoupon(requestParams);

            // An error code carried by the web service response goes through the same errorForCode
            // mapping as a code found inside the XML body.
            if (response.isError()) {
                handler.sendError(errorForCode(response.getErrorCode()));
                return false;
            }

            CouponXmlParser.CouponResponse couponResponse = parseResponse(response.openBodyStream());
            // Not valid means no element inside "response" had status OK. If no response element
            // appeared at all, the default code -1 maps to Integer.MAX_VALUE "Unknown error".
            if (!couponResponse.isValid()) {
                handler.sendError(errorForCode(couponResponse.getCode()));
                return false;
            }

            handler.sendSuccess();
            return true;

        } catch (IOException e) {
            // IOException from the request or from opening the body stream is reported as 5000.
            handler.sendError(new EQTechnicalException(
                    5000,
                    "Network error", e)
            );
        } catch (EQTechnicalException e) {
            // Any EQTechnicalException, including parseResponse's own 5000 or 6000, is wrapped
            // again as 6000 with the original kept as cause.
            handler.sendError(new EQTechnicalException(
                            6000,
                            "Network error", e)
            );
        }

        return false;
    }

    @Override
    public void run() {
        // Executor threads are reused, so the name is set again on every run. The millisecond
        // suffix tells runs apart in logs.
        Thread.currentThread().setName("ASYNCTASK_CouponTask_" + System.currentTimeMillis());
        EQLog.i(TAG, "CouponTask Start");

        execute(api, handler, couponCode);
    }

    @VisibleForTesting
    CouponTask(CouponHandler handler,
               CouponWebService api,
               String couponCode) {
        EQLog.i(TAG, "Init CouponTask");
        this.handler = handler;
        this.couponCode = couponCode;
        this.api = api;
    }

    /**
     * Maps a server code to a client error: for example 5 gives 9005 and 4 gives 9001. Codes 100
     * and 101 both give 6000 with different messages, and anything else, such as the default -1,
     * gives Integer.MAX_VALUE.
     */
    EQTechnicalException errorForCode(int errorCode) {

        if (errorCode == 1) {
            return new EQTechnicalException(9000, "Coupon not valid");
        } else if (errorCode == 5) {
            return new EQTechnicalException(9005, "Coupon already used");
        } else if (errorCode == 4) {
            return new EQTechnicalException(9001, "Coupon limit has been reached");
        } else if (errorCode == 2) {
            return new EQTechnicalException(9002, "Error server, please try again");
        } else if (errorCode == 101) {
            return new EQTechnicalException(6000, "Missing mandatory parameters");
        } else if (errorCode == 100) {
            return new EQTechnicalException(6000, "Internal server error");
        } else {
            return new EQTechnicalException(Integer.MAX_VALUE, "Unknown error");
        }
    }

    /**
     * A new SAX factory and parser are made on each call. SAX errors and parser configuration
     * errors become 6000, and read errors become 5000.
     */
    CouponXmlParser.CouponResponse parseResponse(InputStream inputStream) throws EQTechnicalException {

        EQLog.d(TAG, "loadCouponFromStream()");

        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {

            // Get SAXParser from SAXParserFactory instance
            SAXParser parser = factory.newSAXParser();

            // Instantiate DefaultHandler subclass
            CouponXmlParser saxHandler = new CouponXmlParser();

            long start_parsing_time = System.currentTimeMillis();
            // Parse input stream
            parser.parse(inputStream, saxHandler);
            long elapsed_parsing_time = System.currentTimeMillis() - start_parsing_time;
            EQLog.i(TAG, "Parse in " + elapsed_parsing_time + " ms");
            // The handler's response comes back even if the document held no "response" element,
            // in which case it is invalid with code -1.
            return saxHandler.getResponse();


        } catch (SAXException se) {
            EQLog.d(TAG, "Sax error (" + se + ")");
            throw new EQTechnicalException(6000, "Parsing error", se);
        } catch (IOException e) {
            EQLog.d(TAG, "IO error (" + e + ")");
            throw new EQTechnicalException(5000, "IO error", e);
        } catch (ParserConfigurationException e) {
            EQLog.d(TAG, "Parsing error (" + e + ")");
            throw new EQTechnicalException(6000, "Parsing error", e);
        }
    }

    private static final String TAG = "ACME-EQ-COUPON";

}
