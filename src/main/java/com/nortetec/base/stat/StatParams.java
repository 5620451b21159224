package com.nortetec.base.stat;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Numbered parameters attached to the SDK's statistics reports.
 */
public class StatParams {
    private static final ConcurrentHashMap<Integer, String> PARAMS = new ConcurrentHashMap<>();

    public static void set(int key, String value) {
        // null removes the key instead, since ConcurrentHashMap rejects null values.
        if (value == null) {
            PARAMS.remove(key);
        } else {
            PARAMS.put(key, value);
        }
    }

    /** null when the parameter was not set. */
    public static String get(int key) {
        return PARAMS.get(key);
    }
}
