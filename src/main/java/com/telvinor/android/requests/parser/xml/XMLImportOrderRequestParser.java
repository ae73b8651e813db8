package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the answer to "importoldorders": &lt;io/&gt; once the orders are added to the account's
 * history; a failure is an error answer.
 */
public class XMLImportOrderRequestParser extends XMLGenericParser {

    public XMLImportOrderRequestParser() {
        this.requestResult = new RequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("io")) {
            ok = true;
            return true;
        }
        return false;
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("io")) {
            ok = false;
            return true;
        }
        return false;
    }

    @Override
    protected boolean processOkTag(String chars) {
        return false;
    }
}
