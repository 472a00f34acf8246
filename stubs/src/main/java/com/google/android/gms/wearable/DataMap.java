package com.google.android.gms.wearable;

import java.util.HashMap;

/**
 * Stand-in for the Data Layer's DataMap (see Wearable): string values by key.
 */
public class DataMap {

    private final HashMap<String, String> strings = new HashMap<>();

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public String getString(String key) {
        return strings.get(key);
    }
}
