// Stand-in for Firebase Remote Config: fetchAndActivate() activates the JSON object file named by stubs.remote_config.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new HashMap<>();

    protected FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String file = System.getProperty("stubs.remote_config");
            if (file == null) {
                source.setException(new FirebaseRemoteConfigException("No remote config source set (stubs.remote_config)"));
                return;
            }
            try (Reader reader = new FileReader(file)) {
                JsonObject values = JsonParser.parseReader(reader).getAsJsonObject();
                Map<String, String> fetched = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                    JsonElement value = entry.getValue();
                    fetched.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                synchronized (active) {
                    active.clear();
                    active.putAll(fetched);
                }
                // Always answers true on success, whereas Firebase answers false when the fetched
                // values were already active.
                source.setResult(true);
            } catch (FileNotFoundException e) {
                source.setException(new FirebaseRemoteConfigException("Remote config file not found: " + file));
            } catch (Exception e) {
                source.setException(new FirebaseRemoteConfigException("Remote config file unreadable: " + e));
            }
        });
        return source.getTask();
    }

    public String getString(String key) {
        synchronized (active) {
            String value = active.get(key);
            return value == null ? "" : value;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any letter case, gives true here, whereas Firebase also accepts values
        // such as 1, yes and on.
        return Boolean.parseBoolean(getString(key));
    }
}
