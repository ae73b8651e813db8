package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.requests.result.HistoryDetailsRequestResult;

/**
 * Reads the answer to "getorderdetails" into the order asked for. Of the order details
 * &lt;od&gt;&lt;on/&gt;&lt;ai/&gt;...&lt;ftr/&gt;&lt;fts/&gt;...&lt;/od&gt; it takes the order number (on),
 * the restaurant (ai) and the food tracker addresses, own (ftr) and shareable (fts).
 */
public class XMLHistoryDetailsRequestParser extends XMLGenericParser {

    private final Order order;

    public XMLHistoryDetailsRequestParser(Order order) {
        this.order = order;
        this.requestResult = new HistoryDetailsRequestResult(order);
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("od")) {
            ok = true;
            return true;
        }
        return isOrderField(localName);
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("od")) {
            ok = false;
            return true;
        }
        return isOrderField(localName);
    }

    @Override
    protected boolean processOkTag(String chars) {
        // The products inside the details have elements of their own; only the order's own
        // elements, right inside <od>, are read.
        if (getDepth() != 2) {
            return false;
        }
        switch (getCurrentTag()) {
            case "on":
                order.setOrderNumber(chars);
                return true;
            case "ai":
                order.setRestaurantId(chars);
                return true;
            case "ftr":
                order.setFoodTrackUrl(chars);
                return true;
            case "fts":
                order.setShareFoodTrackUrl(chars);
                return true;
            default:
                return false;
        }
    }

    private static boolean isOrderField(String localName) {
        return localName.equals("on") || localName.equals("ai") || localName.equals("ftr") || localName.equals("fts");
    }
}
