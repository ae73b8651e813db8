package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the answer to "resetpassword": &lt;rs/&gt; once the reset e-mail is sent; a failure is an
 * error answer.
 */
public class XMLResetPasswordRequestParser extends XMLGenericParser {

    public XMLResetPasswordRequestParser() {
        this.requestResult = new RequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("rs")) {
            ok = true;
            return true;
        }
        return false;
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("rs")) {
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
