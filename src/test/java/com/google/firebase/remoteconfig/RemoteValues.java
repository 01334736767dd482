package com.google.firebase.remoteconfig;

/**
 * Test code only: publishes values to the remote-config stand-in, as the console would.
 */
public class RemoteValues {
    public static void publish(String key, Object value) {
        FirebaseRemoteConfig.published.put(key, value);
    }

    public static void clear() {
        FirebaseRemoteConfig.published.clear();
    }
}
