/*
 * Fills a CreateAccountRequestResult. The vf element sets the verified flag, and the leaf fields
 * inside ui go into a UserInfo that is built when ui opens and handed to the result when it
 * closes. Text is taken only while ok is set, which the ca element sets on opening and clears on
 * closing. Account fields that arrive before any UserInfo exists are dropped before the switch.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.repositories.user.UserInfo;
import com.telvinor.android.requests.result.CreateAccountRequestResult;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the answer to "createaccount":
 * &lt;ca&gt;&lt;vf&gt;1 when the e-mail address is verified&lt;/vf&gt;&lt;ui&gt;&lt;id/&gt;&lt;un/&gt;&lt;ma/&gt;
 * &lt;tk/&gt;&lt;/ui&gt;&lt;/ca&gt;, the account as in the login answer.
 */
public class XMLCreateAccountRequestParser extends XMLGenericParser {

    private static final List<String> ACCOUNT_FIELDS = Arrays.asList("id", "un", "ma", "tk");

    /**
     * Null until the first ui opens; each ui element replaces it with a new, empty account.
     */
    private UserInfo userInfo;

    public XMLCreateAccountRequestParser() {
        this.requestResult = new CreateAccountRequestResult();
    }

    @Override
    protected boolean parseStartTag(String localName) {
        switch (localName) {
            case "ca":
                ok = true;
                return true;
            case "ui":
                userInfo = new UserInfo();
                return true;
            case "vf":
            case "id":
            case "un":
            case "ma":
            case "tk":
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean parseEndTag(String localName) {
        switch (localName) {
            case "ca":
                ok = false;
                return true;
            case "ui":
                ((CreateAccountRequestResult) requestResult).setUserInfo(userInfo);
                return true;
            default:
                // Other end tags reuse the start list. For these names parseStartTag has no side
                // effect, so only its known or unknown answer comes back.
                return parseStartTag(localName);
        }
    }

    @Override
    protected boolean processOkTag(String chars) {
        String tag = getCurrentTag();
        // Without this check, an id element before any ui would call a setter on null.
        if (userInfo == null && ACCOUNT_FIELDS.contains(tag)) {
            // An account field outside <ui> has no account to go to.
            return false;
        }
        switch (tag) {
            // parseFlag treats 1 or true (any case) as verified; 0, empty or any other text is
            // false.
            case "vf":
                ((CreateAccountRequestResult) requestResult).setAccountVerified(parseFlag(chars));
                return true;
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
            default:
                return false;
        }
    }
}
