/*
 * Fills a CheckVoucherRequestResult from the base parser's callbacks. Opening cv sets ok, the leaf
 * texts of vn and va are stored as voucher name and value while ok holds, and closing cv clears
 * ok. An error answer is read entirely by the base class, so the voucher fields stay unset.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.CheckVoucherRequestResult;

/**
 * Reads the answer to "checkvoucher": &lt;cv&gt;&lt;vn&gt;voucher name&lt;/vn&gt;&lt;va&gt;value&lt;/va&gt;&lt;/cv&gt;
 * for a valid voucher; an invalid one is an error answer with a voucher code (1301 to 1322).
 */
public class XMLCheckVoucherRequestParser extends XMLGenericParser {

    public XMLCheckVoucherRequestParser() {
        this.requestResult = new CheckVoucherRequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("cv")) {
            ok = true;
            return true;
        }
        // Returning true marks vn and va as known, which keeps isUnknownTag false for them.
        return localName.equals("vn") || localName.equals("va");
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("cv")) {
            ok = false;
            return true;
        }
        return localName.equals("vn") || localName.equals("va");
    }

    @Override
    protected boolean processOkTag(String chars) {
        CheckVoucherRequestResult result = (CheckVoucherRequestResult) requestResult;
        // getCurrentTag is the element now closing. An empty cv element also arrives here because
        // it is a leaf, and it falls to default.
        switch (getCurrentTag()) {
            case "vn":
                result.setVoucherName(chars);
                return true;
            case "va":
                result.setVoucherValue(chars);
                return true;
            default:
                return false;
        }
    }
}
