/*
 * Builds a log line from the instance fields a concrete request class declares, found by
 * reflection, so subclasses need no toString of their own. Any value whose field name looks secret
 * is replaced by ***.
 */
package com.telvinor.android.requests.parameters;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.regex.Pattern;

/**
 * Base of the values of one request of the XML web service.
 */
public abstract class RequestParameter {

    /**
     * Matched with find against the field name, case-insensitively and anywhere in the name, so
     * both credentials and socialToken are masked.
     */
    private static final Pattern SECRET = Pattern.compile("(?i)credential|password|token");

    /**
     * The values for the log, e.g. "ImportOrderRequestParameter{clientId=abc, userName=jan,
     * credentials=***}". Passwords, credentials and tokens are masked.
     */
    public String getParameters() {
        StringBuilder parameters = new StringBuilder(getClass().getSimpleName()).append('{');
        boolean first = true;
        // Walks from the concrete class upward and stops before this class, so fields inherited
        // from intermediate parents are listed too, after the subclass's own.
        for (Class<?> type = getClass(); type != RequestParameter.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                if (!first) {
                    parameters.append(", ");
                }
                first = false;
                parameters.append(field.getName()).append('=');
                // Masking goes by the name alone and the value is never read, so even a null
                // secret prints as ***.
                if (SECRET.matcher(field.getName()).find()) {
                    parameters.append("***");
                } else {
                    try {
                        field.setAccessible(true);
                        // A null value prints as null; any other value prints through its
                        // toString.
                        parameters.append(field.get(this));
                    } catch (IllegalAccessException e) {
                        parameters.append('?');
                    }
                }
            }
        }
        return parameters.append('}').toString();
    }
}
