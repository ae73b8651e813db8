/*
 * Stand-in for the Accengage SDK's in-app message (see A4S.java): its id and the custom
 * parameters set in the campaign.
 */
package com.ad4screen.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InApp {

    private final String id;
    private final Map<String, String> customParameters;

    public InApp(String id, Map<String, String> customParameters) {
        this.id = id;
        this.customParameters = new HashMap<>(customParameters);
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getCustomParameters() {
        return Collections.unmodifiableMap(customParameters);
    }
}
