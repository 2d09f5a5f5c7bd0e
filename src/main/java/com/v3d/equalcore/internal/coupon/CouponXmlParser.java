/*
 * SAX handler that turns the coupon reply into one CouponResponse. Every element start inside a
 * "response" element, including the response element itself, is examined. A status attribute of
 * "OK" marks the response valid, and any other element stores its "code" attribute. The result
 * starts invalid with code -1 and is read through getResponse after parsing.
 */
package com.v3d.equalcore.internal.coupon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class CouponXmlParser extends DefaultHandler {

    public CouponXmlParser() {
        super();
        response = new CouponResponse();
        inResponse = false;
    }

    public CouponResponse getResponse() {
        return response;
    }

    public static class CouponResponse {
        /**
         * These defaults stand when the document has no response element.
         */
        CouponResponse() {
            valid = false;
            code = -1;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        private boolean valid;
        private int code;
    }

    private CouponResponse response;
    private boolean inResponse;

    /**
     * Returns defValue when the attribute is missing or is not an integer, since
     * NumberFormatException is an IllegalArgumentException. For example, "abc" gives -1.
     */
    private int getIntAttribute(Attributes attributes, String name, int defValue) {
        if (attributes.getValue(name) == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(attributes.getValue(name));
        } catch (IllegalArgumentException e) {
            return defValue;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("response")) {
            inResponse = false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("response")) {
            inResponse = true;
        }
        // Nothing resets valid once it is true, and later elements without status overwrite code.
        // For example, a response with status OK holding a child with code "3" ends valid with
        // code 3, and a child with no code attribute sets code back to -1.
        if (inResponse) {
            if ("OK".equals(attributes.getValue("status"))) {
                response.setValid(true);
            } else {
                response.setCode(getIntAttribute(attributes,
                        "code", -1));
            }
        }
    }
}
