package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.OnlinePaymentStatusRequestResult;

/**
 * Reads the answer to an online payment status request (var1 the payment method's status call):
 * &lt;ps&gt;&lt;cu&gt;customer id&lt;/cu&gt;&lt;on&gt;order number&lt;/on&gt;&lt;oi&gt;order id&lt;/oi&gt;
 * &lt;ci&gt;client id&lt;/ci&gt;&lt;/ps&gt;. A payment that is not complete is an error answer whose code
 * is the method times 100 plus the status.
 */
public class XMLOnlinePaymentStatusRequestParser extends XMLGenericParser {

    public XMLOnlinePaymentStatusRequestParser() {
        this.requestResult = new OnlinePaymentStatusRequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("ps")) {
            ok = true;
            return true;
        }
        return isStatusField(localName);
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("ps")) {
            ok = false;
            return true;
        }
        return isStatusField(localName);
    }

    @Override
    protected boolean processOkTag(String chars) {
        OnlinePaymentStatusRequestResult result = (OnlinePaymentStatusRequestResult) requestResult;
        switch (getCurrentTag()) {
            case "cu":
                result.setCid(chars);
                return true;
            case "on":
                result.setOrderNumber(chars);
                return true;
            case "oi":
                result.setOrderId(chars);
                return true;
            case "ci":
                result.setClientId(chars);
                return true;
            default:
                return false;
        }
    }

    private static boolean isStatusField(String localName) {
        return localName.equals("cu") || localName.equals("on") || localName.equals("oi") || localName.equals("ci");
    }
}
