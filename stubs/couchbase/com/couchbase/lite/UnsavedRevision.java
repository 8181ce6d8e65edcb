// Stand-in for Couchbase Lite 1.x: the properties of a document revision being edited.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UnsavedRevision {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    UnsavedRevision(String documentId, Map<String, Object> parent) {
        if (parent != null) {
            properties.putAll(parent);
        }
        properties.put("_id", documentId);
    }

    /** A copy of the properties whose keys do not start with "_". */
    public Map<String, Object> getUserProperties() {
        Map<String, Object> user = new HashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                user.put(entry.getKey(), entry.getValue());
            }
        }
        return user;
    }

    /** Replaces the user properties; keys starting with "_" are kept as they are. */
    public void setUserProperties(Map<String, Object> userProperties) {
        properties.keySet().removeIf(key -> !key.startsWith("_"));
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
    }

    Map<String, Object> getProperties() {
        return properties;
    }
}
