/*
 * Parses the resendverificationemail answer into a ResendVerificationEmailRequestResult. The <rv>
 * tags switch the inherited ok flag on and off around the answer, and the text of <ok> becomes the
 * result's success flag through parseFlag.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.ResendVerificationEmailRequestResult;

/**
 * Reads the answer to "resendverificationemail": &lt;rv&gt;&lt;ok&gt;1 when the e-mail was sent&lt;/ok&gt;&lt;/rv&gt;.
 */
public class XMLResendVerificationEmailRequestParser extends XMLGenericParser {

    public XMLResendVerificationEmailRequestParser() {
        this.requestResult = new ResendVerificationEmailRequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("rv")) {
            ok = true;
            return true;
        }
        // <ok> is accepted as a known tag but changes no state here; its text is handled in
        // processOkTag.
        return localName.equals("ok");
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("rv")) {
            ok = false;
            return true;
        }
        return localName.equals("ok");
    }

    @Override
    protected boolean processOkTag(String chars) {
        // Text under any other current tag returns false, so the result's success keeps its
        // default false.
        if (getCurrentTag().equals("ok")) {
            ((ResendVerificationEmailRequestResult) requestResult).setSuccess(parseFlag(chars));
            return true;
        }
        return false;
    }
}
