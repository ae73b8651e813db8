package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.OrderWithOnlinePaymentRequestResult;

/**
 * Reads the answer to "reserveorder" for an order paid online: the placed order &lt;po&gt; (see
 * XMLOrderRequestParser) with &lt;pu&gt;payment page&lt;/pu&gt;&lt;ep&gt;1 when it opens outside the
 * app&lt;/ep&gt;&lt;vu&gt;voucher released again&lt;/vu&gt;&lt;rp&gt;1 when the stored payment method was
 * charged&lt;/rp&gt; and the food tracker addresses ftr and fts.
 */
public class XMLOrderWithOnlinePaymentRequestParser extends XMLGenericParser {

    public XMLOrderWithOnlinePaymentRequestParser() {
        this.requestResult = new OrderWithOnlinePaymentRequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("po")) {
            ok = true;
            return true;
        }
        return isPaymentField(localName);
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("po")) {
            ok = false;
            return true;
        }
        return isPaymentField(localName);
    }

    @Override
    protected boolean processOkTag(String chars) {
        OrderWithOnlinePaymentRequestResult result = (OrderWithOnlinePaymentRequestResult) requestResult;
        switch (getCurrentTag()) {
            case "pu":
                result.setPaymentUrl(chars);
                return true;
            case "ep":
                result.setExternalPayment(parseFlag(chars));
                return true;
            case "vu":
                result.setVoucherUnFreeze(chars);
                return true;
            case "rp":
                result.setRecurringPaymentSuccessful(parseFlag(chars));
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

    private static boolean isPaymentField(String localName) {
        return localName.equals("pu") || localName.equals("ep") || localName.equals("vu") || localName.equals("rp")
                || localName.equals("ftr") || localName.equals("fts");
    }
}
