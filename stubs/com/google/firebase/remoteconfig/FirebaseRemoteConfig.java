// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig, Firebase Remote Config. This
// is a stand-in: there is no server. A fetch always succeeds (a task already complete) and brings
// what has been published to the stand-in (the package-private map "published", which test code in
// this package fills); activating makes the fetched values the active ones. A read gives the active
// value, else the default, else false / 0 / "". Values may be Boolean, Long, Integer, Double or
// String and are converted.
package com.google.firebase.remoteconfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    // What the "server" holds: a fetch brings a copy of it. Only test code puts values here.
    static final Map<String, Object> published = Collections.synchronizedMap(new HashMap<String, Object>());

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private Map<String, Object> defaults = new HashMap<>();
    private Map<String, Object> fetched;
    private Map<String, Object> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    // The single instance
    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    // Sets the defaults (replacing earlier ones)
    public synchronized void setDefaultsAsync(Map<String, Object> defaultValues) {
        defaults = new HashMap<>(defaultValues);
    }

    // Fetches the published values; the minimum interval is not applied, every fetch brings them
    public synchronized Task<Void> fetch(long minimumFetchIntervalSeconds) {
        synchronized (published) {
            fetched = new HashMap<>(published);
        }
        return Tasks.forResult(null);
    }

    // Makes the last fetched values the active ones
    public synchronized void activate() {
        if (fetched != null) {
            active = fetched;
            fetched = null;
        }
    }

    public synchronized boolean getBoolean(String key) {
        Boolean value = toBoolean(active.get(key));
        if (value == null)
            value = toBoolean(defaults.get(key));
        return value != null && value;
    }

    public synchronized long getLong(String key) {
        Long value = toLong(active.get(key));
        if (value == null)
            value = toLong(defaults.get(key));
        return value != null ? value : 0L;
    }

    public synchronized String getString(String key) {
        Object value = active.get(key);
        if (value == null)
            value = defaults.get(key);
        return value != null ? String.valueOf(value) : "";
    }

    // null when the value is missing or does not read as a boolean
    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        if (value instanceof String) {
            String text = ((String) value).trim().toLowerCase(Locale.ROOT);
            switch (text) {
                case "true": case "1": case "yes": case "y": case "on":
                    return true;
                case "false": case "0": case "no": case "n": case "off": case "":
                    return false;
                default:
                    return null;
            }
        }
        return null;
    }

    // null when the value is missing or does not read as a number
    private static Long toLong(Object value) {
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1L : 0L;
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(text);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }
}
