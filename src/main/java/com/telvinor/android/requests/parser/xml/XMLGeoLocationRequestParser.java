/*
 * Fills a GeoLocationRequestResult that is created up front from the caller's showProgress and
 * restaurantId, so those values are on the result even when the answer is an error. The gl element
 * sets ok on opening and clears it on closing. The leaf texts of pc, ct, st and da are stored
 * trimmed, and isAddressField names these four for both tag callbacks.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.GeoLocationRequestResult;

/**
 * Reads the answer to "getdatafromgeolocation", the address at a location:
 * &lt;gl&gt;&lt;pc&gt;postcode&lt;/pc&gt;&lt;ct&gt;city&lt;/ct&gt;&lt;st&gt;street&lt;/st&gt;&lt;da&gt;delivery
 * area&lt;/da&gt;&lt;/gl&gt;.
 */
public class XMLGeoLocationRequestParser extends XMLGenericParser {

    public XMLGeoLocationRequestParser(boolean showProgress, String restaurantId) {
        this.requestResult = new GeoLocationRequestResult(showProgress, restaurantId);
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("gl")) {
            ok = true;
            return true;
        }
        return isAddressField(localName);
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("gl")) {
            ok = false;
            return true;
        }
        return isAddressField(localName);
    }

    @Override
    protected boolean processOkTag(String chars) {
        GeoLocationRequestResult result = (GeoLocationRequestResult) requestResult;
        // Text of any other leaf inside gl falls to default and is dropped.
        switch (getCurrentTag()) {
            case "pc":
                result.setPostcode(chars);
                return true;
            case "ct":
                result.setCity(chars);
                return true;
            case "st":
                result.setStreet(chars);
                return true;
            case "da":
                result.setDeliveryAreaId(chars);
                return true;
            default:
                return false;
        }
    }

    /**
     * A new address element must be added both here and to processOkTag's switch; otherwise it is
     * flagged unknown or its text is dropped.
     */
    private static boolean isAddressField(String localName) {
        return localName.equals("pc") || localName.equals("ct") || localName.equals("st") || localName.equals("da");
    }
}
