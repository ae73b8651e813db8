/*
 * Fills a RecurringPaymentRequestResult: the rc element sets ok on opening and clears it on
 * closing, and the text of the leaf ok element becomes the success flag.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RecurringPaymentRequestResult;

/**
 * Reads the answer to "recurringpayments": &lt;rc&gt;&lt;ok&gt;1 when the action was carried
 * out&lt;/ok&gt;&lt;/rc&gt;.
 */
public class XMLRecurringPaymentRequestParser extends XMLGenericParser {

    public XMLRecurringPaymentRequestParser() {
        this.requestResult = new RecurringPaymentRequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        if (localName.equals("rc")) {
            ok = true;
            return true;
        }
        // This element name is separate from the inherited ok field, which only tracks whether rc
        // is open.
        return localName.equals("ok");
    }

    @Override
    protected boolean parseEndTag(String localName) {
        if (localName.equals("rc")) {
            ok = false;
            return true;
        }
        return localName.equals("ok");
    }

    @Override
    protected boolean processOkTag(String chars) {
        // parseFlag treats 1 or true (any case) as success; an answer without an ok element never
        // calls setSuccess.
        if (getCurrentTag().equals("ok")) {
            ((RecurringPaymentRequestResult) requestResult).setSuccess(parseFlag(chars));
            return true;
        }
        return false;
    }
}
