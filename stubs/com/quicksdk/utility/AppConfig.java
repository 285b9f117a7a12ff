/*
 * Stand-in for the QuickSDK framework's channel config (outside code, not rebuilt): it reads the
 * channel's settings from the app's assets/quicksdk_config.properties.
 */
package com.quicksdk.utility;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private final Properties config = new Properties();

    public static AppConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open("quicksdk_config.properties")) {
            config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            Log.i("QuickSDK", "channel config: " + config);
        } catch (IOException e) {
            Log.e("QuickSDK", "channel config unreadable", e);
        }
    }

    public String getConfigValue(String key) {
        return config.getProperty(key);
    }
}
