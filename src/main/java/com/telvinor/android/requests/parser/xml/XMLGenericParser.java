package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.deprecateddata.EmergencyMessage;
import com.telvinor.android.requests.RequestAnswerParser;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Streaming base of the parsers of the XML web service. Subclasses name the elements they know in
 * parseStartTag and parseEndTag and take the text of each element without children in
 * processOkTag, once their answer's root element has set ok. Two elements are handled here for
 * every answer:
 * <ul>
 * <li>an error in place of the answer: &lt;er&gt;&lt;ec&gt;code&lt;/ec&gt;&lt;et&gt;text&lt;/et&gt;
 * &lt;es&gt;start&lt;/es&gt;&lt;ee&gt;end&lt;/ee&gt;&lt;/er&gt; (start and end only for errors that name
 * opening hours);</li>
 * <li>a notice anywhere in the answer: &lt;em id="..."&gt;&lt;tx lg="en"&gt;&lt;ti&gt;title&lt;/ti&gt;
 * &lt;ms&gt;text&lt;/ms&gt;&lt;/tx&gt;...&lt;/em&gt;.</li>
 * </ul>
 * An element a subclass does not know is flagged in isUnknownTag and unknownTag while it is the
 * innermost open element, so that its name can serve as a key (e.g. a language code).
 */
public abstract class XMLGenericParser extends DefaultHandler implements RequestAnswerParser {

    /** Error code of an answer that is not readable XML. */
    public static final String UNREADABLE_ANSWER = "-1";

    protected boolean ok = false;
    protected RequestResult requestResult;
    protected boolean isUnknownTag = false;
    protected String unknownTag = null;

    private RequestError error;

    private final Deque<String> openTags = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();
    private boolean leaf = false;

    private boolean inError = false;
    private boolean inEmergencyMessage = false;
    private String emergencyMessageId;
    private String emergencyMessageLanguage;
    private Map<String, String> emergencyTitles;
    private Map<String, String> emergencyMessages;

    /**
     * Returns whether the element is one the parser knows.
     */
    protected abstract boolean parseStartTag(String localName);

    protected abstract boolean parseEndTag(String localName);

    /**
     * Takes the trimmed text of an element without children; getCurrentTag() names it. Returns
     * whether the text was used.
     */
    protected abstract boolean processOkTag(String chars);

    /** The innermost open element. */
    protected String getCurrentTag() {
        return openTags.peek();
    }

    /** The number of open elements, 1 inside the root. */
    protected int getDepth() {
        return openTags.size();
    }

    @Override
    public void parse(InputSource source) throws IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(source, this);
        } catch (SAXException | ParserConfigurationException e) {
            TakeawayLog.log(e);
            if (error == null) {
                error = new RequestError();
                error.setErrorCode(UNREADABLE_ANSWER);
                error.setErrorMessage(e.getMessage());
            }
        }
        if (requestResult != null) {
            requestResult.setRequestError(error);
        }
    }

    @Override
    public RequestError getError() {
        return error;
    }

    @Override
    public void setError(RequestError error) {
        this.error = error;
        if (requestResult != null) {
            requestResult.setRequestError(error);
        }
    }

    @Override
    public RequestResult getResult() {
        return requestResult;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        openTags.push(name);
        text.setLength(0);
        leaf = true;

        if (inError) {
            return;
        }
        if (inEmergencyMessage) {
            if (name.equals("tx")) {
                emergencyMessageLanguage = attributes.getValue("lg");
            }
            return;
        }
        if (name.equals("er")) {
            inError = true;
            error = new RequestError();
            return;
        }
        if (name.equals("em")) {
            inEmergencyMessage = true;
            emergencyMessageId = attributes.getValue("id");
            emergencyTitles = new HashMap<>();
            emergencyMessages = new HashMap<>();
            return;
        }

        boolean known = parseStartTag(name);
        isUnknownTag = !known;
        unknownTag = known ? null : name;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = openTags.peek();
        String chars = text.toString().trim();
        boolean wasLeaf = leaf;
        text.setLength(0);
        leaf = false;

        if (inError) {
            if (name.equals("er")) {
                inError = false;
            } else if (name.equals("ec")) {
                error.setErrorCode(chars);
            } else if (name.equals("et")) {
                error.setErrorMessage(chars);
            } else if (name.equals("es")) {
                error.setErrorStart(chars);
            } else if (name.equals("ee")) {
                error.setErrorEnd(chars);
            }
        } else if (inEmergencyMessage) {
            if (name.equals("em")) {
                inEmergencyMessage = false;
                if (requestResult != null) {
                    requestResult.setEmergencyMessage(new EmergencyMessage(
                            new com.telvinor.android.repositories.service.EmergencyMessage(
                                    emergencyMessageId == null ? "" : emergencyMessageId, emergencyTitles, emergencyMessages)));
                }
            } else if (name.equals("ti") && emergencyMessageLanguage != null) {
                emergencyTitles.put(emergencyMessageLanguage, chars);
            } else if (name.equals("ms") && emergencyMessageLanguage != null) {
                emergencyMessages.put(emergencyMessageLanguage, chars);
            }
        } else {
            if (ok && wasLeaf) {
                processOkTag(chars);
            }
            parseEndTag(name);
            isUnknownTag = false;
            unknownTag = null;
        }
        openTags.pop();
    }

    /** The whole number the text holds, or 0 when it holds none. */
    protected static int parseNumber(String chars) {
        try {
            return Integer.parseInt(chars);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1" and "true" (any case) are true, anything else false. */
    protected static boolean parseFlag(String chars) {
        return chars.equals("1") || chars.equalsIgnoreCase("true");
    }
}
