/*
 * Stand-in for the Crashlytics crash reporter, which no registry serves. It keeps the custom keys
 * the app sets, as the reporter would attach them to a crash report; nothing is sent anywhere.
 */
package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {

    private static final Map<String, Object> sKeys = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        sKeys.put(key, String.valueOf(value));
    }

    public static void setInt(String key, int value) {
        sKeys.put(key, value);
    }
}
