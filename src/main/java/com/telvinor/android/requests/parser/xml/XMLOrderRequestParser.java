/*
 * Fills an OrderRequestResult from the placed-order element po: opening it sets ok, closing it
 * clears ok, and while it is open the leaf texts of on, oi, ci, ftr and fts go to the matching
 * setters. isOrderField lists the same five names for both tag callbacks. Payment elements such as
 * pu or rp therefore count as unknown here, and their text falls to default.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.OrderRequestResult;

/**
 * Reads the answer to "placeorder" and "reserveorder", the placed order:
 * &lt;po&gt;&lt;on&gt;order number&lt;/on&gt;&lt;oi&gt;order id&lt;/oi&gt;&lt;ci&gt;client id of a guest&lt;/ci&gt;
 * &lt;ftr&gt;food tracker&lt;/ftr&gt;&lt;fts&gt;shareable food tracker&lt;/fts&gt;&lt;/po&gt;; an order paid
 * online adds its payment elements (see XMLOrderWithOnlinePaymentRequestParser).
 */
public class XMLOrderRequestParser extends XMLGenericParser {

    public XMLOrderRequestParser() {
        this.requestResult = new OrderRequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("po")) {
            ok = true;
            return true;
        }
        return isOrderField(localName);
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("po")) {
            ok = false;
            return true;
        }
        return isOrderField(localName);
    }

    @Override
    protected boolean processOkTag(String chars) {
        // The cast holds because the constructor sets an OrderRequestResult.
        OrderRequestResult result = (OrderRequestResult) requestResult;
        switch (getCurrentTag()) {
            case "on":
                result.setOrderNumber(chars);
                return true;
            case "oi":
                result.setOrderId(chars);
                return true;
            case "ci":
                // Stored only when the answer sends a client id; otherwise setClientId is never
                // called.
                result.setClientId(chars);
                return true;
            case "ftr":
                result.setFoodTrackerUrl(chars);
                return true;
            case "fts":
                result.setShareFoodTrackUrl(chars);
                return true;
            default:
                return false;
        }
    }

    private static boolean isOrderField(String localName) {
        return localName.equals("on") || localName.equals("oi") || localName.equals("ci")
                || localName.equals("ftr") || localName.equals("fts");
    }
}
