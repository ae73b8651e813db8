/*
 * Turns the userauth answer into a UserLoginRequestResult. Opening <ui> creates a UserInfo with an
 * empty address list, and closing </ui> stores it on the result. Each <ad> gets a fresh map preset
 * with the five address fields; processOkTag fills it from the tag texts, and the closing </ad>
 * turns it into a UserAddress appended to the account. Account fields are set on the UserInfo
 * directly, while <sl> and <sr> go onto the result itself. The inherited ok flag is on only
 * between <ua> and </ua>.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.user.UserInfo;
import com.telvinor.android.repositories.userinfo.models.UserAddress;
import com.telvinor.android.requests.result.UserLoginRequestResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the answer to "userauth":
 * &lt;ua&gt;&lt;ui&gt;&lt;id&gt;account id&lt;/id&gt;&lt;un&gt;user name&lt;/un&gt;&lt;ma&gt;e-mail&lt;/ma&gt;
 * &lt;tk&gt;credentials token&lt;/tk&gt;&lt;oo&gt;old orders to import&lt;/oo&gt;&lt;ad&gt;&lt;ai&gt;address id&lt;/ai&gt;
 * &lt;sn&gt;street&lt;/sn&gt;&lt;hn&gt;house number&lt;/hn&gt;&lt;pc&gt;postcode&lt;/pc&gt;&lt;tn&gt;town&lt;/tn&gt;&lt;/ad&gt;...&lt;/ui&gt;
 * &lt;sl&gt;1 for a social login&lt;/sl&gt;&lt;sr&gt;social result&lt;/sr&gt;&lt;/ua&gt;, an &lt;ad&gt; per saved address.
 * A login the server refuses is an error answer (code 5101 for a wrong password, TOKEN_INVALID
 * for a token it no longer accepts); an answer without &lt;ui&gt; has no account.
 */
public class XMLUserLoginRequestParser extends XMLGenericParser {

    /** The error code of a login with a token the server no longer accepts. */
    public static final String TOKEN_INVALID = String.valueOf(RequestErrorType.TOKEN_INVALID.getValue());

    /**
     * Tags whose text has a place only once a <ui> has opened and a UserInfo exists.
     */
    private static final List<String> ACCOUNT_FIELDS = Arrays.asList("id", "un", "ma", "tk", "oo");
    /**
     * Tags read only while an <ad> is open; their text is stored in the address map under the tag
     * name.
     */
    private static final List<String> ADDRESS_FIELDS = Arrays.asList("ai", "sn", "hn", "pc", "tn");

    /**
     * Null until the first <ui> opens; each later <ui> replaces it with a new account.
     */
    private UserInfo userInfo;
    /**
     * Non-null only between <ad> and </ad>, since </ad> sets it back to null.
     */
    private Map<String, String> address;

    public XMLUserLoginRequestParser() {
        this.requestResult = new UserLoginRequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        switch (localName) {
            case "ua":
                ok = true;
                return true;
            case "ui":
                userInfo = new UserInfo();
                // Starting with an empty list lets each closing </ad> append without checking the
                // list for null.
                userInfo.setAddresses(new ArrayList<>());
                return true;
            case "ad":
                // With every field preset, an <ad> that lacks, say, <hn> still builds a
                // UserAddress with an empty house number rather than a null one.
                address = new HashMap<>();
                for (String field : ADDRESS_FIELDS) {
                    address.put(field, "");
                }
                return true;
            case "ai":
            case "sn":
            case "hn":
            case "pc":
            case "tn":
            case "id":
            case "un":
            case "ma":
            case "tk":
            case "oo":
            case "sl":
            case "sr":
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean parseEndTag(String localName) {
        switch (localName) {
            case "ua":
                ok = false;
                return true;
            case "ui":
                ((UserLoginRequestResult) requestResult).setUserAccount(userInfo);
                return true;
            case "ad":
                // An <ad> before any <ui> has no account to go to and is dropped; the map is
                // cleared either way.
                if (userInfo != null) {
                    userInfo.getAddresses().add(new UserAddress(address.get("ai"), address.get("sn"), address.get("hn"),
                            address.get("pc"), address.get("tn")));
                }
                address = null;
                return true;
            default:
                // The remaining cases of parseStartTag have no side effects, so reusing it only
                // reports whether the closing tag is known.
                return parseStartTag(localName);
        }
    }

    @Override
    protected boolean processOkTag(String chars) {
        UserLoginRequestResult result = (UserLoginRequestResult) requestResult;
        String tag = getCurrentTag();
        // Example: <id> text arriving before any <ui> returns false and is not stored.
        if (userInfo == null && ACCOUNT_FIELDS.contains(tag)) {
            // An account field outside <ui> has no account to go to.
            return false;
        }
        if (ADDRESS_FIELDS.contains(tag)) {
            // Only inside an <ad>.
            if (address != null) {
                address.put(tag, chars);
            }
            // An address field outside <ad> returns false, just like an unknown tag.
            return address != null;
        }
        // From here on, userInfo is non-null for every account tag, because the check above
        // returns early otherwise.
        switch (tag) {
            case "id":
                userInfo.setId(chars);
                return true;
            case "un":
                userInfo.setUserName(chars);
                return true;
            case "ma":
                userInfo.setEmail(chars);
                return true;
            case "tk":
                userInfo.setCredentials(chars);
                return true;
            case "oo":
                userInfo.setOldOrdersMaxCount(parseNumber(chars));
                return true;
            // <sl> and <sr> are set on the result rather than on the account, so they need no
            // <ui>.
            case "sl":
                result.setIsSocialLogin(parseFlag(chars));
                return true;
            case "sr":
                result.setSocialResult(parseNumber(chars));
                return true;
            default:
                return false;
        }
    }
}
