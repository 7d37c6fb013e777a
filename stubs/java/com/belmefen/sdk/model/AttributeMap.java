/*
 * Stand-in for the Marigold push SDK's attribute map (com.belmefen.sdk.model.AttributeMap): the
 * vendor's SDK can't be had here and no registry serves this package. Only what the app calls
 * (putStringArray), plus what EngageBySailthru's stand-in needs to store and read it back.
 */
package com.belmefen.sdk.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {

    private final Map<String, ArrayList<String>> mStringArrays = new LinkedHashMap<>();

    /** Keeps a copy of the list under the key, replacing any earlier value. */
    public void putStringArray(String key, ArrayList<String> values) {
        mStringArrays.put(key, new ArrayList<>(values));
    }

    /** A copy of the list under the key, or null when there is none. */
    public ArrayList<String> getStringArray(String key) {
        ArrayList<String> values = mStringArrays.get(key);
        return values == null ? null : new ArrayList<>(values);
    }

    /** Copies every attribute of the other map into this one. */
    public void putAll(AttributeMap other) {
        for (Map.Entry<String, ArrayList<String>> entry : other.mStringArrays.entrySet()) {
            putStringArray(entry.getKey(), entry.getValue());
        }
    }
}
