package com.telvinor.android.deprecateddata;

import java.io.Serializable;

/**
 * A notice from the server that the app shows in a dialog, with its title and text per language
 * iso code (e.g. "en", "de").
 */
public class EmergencyMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final com.telvinor.android.repositories.service.EmergencyMessage message;

    public EmergencyMessage(com.telvinor.android.repositories.service.EmergencyMessage message) {
        this.message = message;
    }

    public String getId() {
        return message.getId();
    }

    /**
     * Null when the message has no title in that language.
     */
    public String getTitle(String languageIso) {
        return message.getTitles().get(languageIso);
    }

    /**
     * Null when the message has no text in that language.
     */
    public String getMessage(String languageIso) {
        return message.getMessages().get(languageIso);
    }
}
