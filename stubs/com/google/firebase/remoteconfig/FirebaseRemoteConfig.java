// Stand-in for Firebase Remote Config: fetching activates the Java system properties named
// remoteconfig.KEY; a key with no value reads 0.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String PREFIX = "remoteconfig.";
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        active.clear();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX)) {
                active.put(name.substring(PREFIX.length()), System.getProperty(name));
            }
        }
        // This is always true here, while Firebase answers false when the fetched values were
        // already active.
        return Tasks.forResult(true);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(active.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
