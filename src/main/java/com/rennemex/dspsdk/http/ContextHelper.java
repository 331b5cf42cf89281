package com.rennemex.dspsdk.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the SDK's context and the settings read through it. A setting is taken from the Java
 * system properties first, then from the asset file "dspsdk.properties" of the host app.
 */
public final class ContextHelper {

    private static final String ASSET_FILE = "dspsdk.properties";

    private Context context;
    private Properties settings;

    public void init(Context context) {
        this.context = context;
        // Read again from the new context on the next prepare.
        this.settings = null;
    }

    public boolean isReady() {
        return settings != null;
    }

    /**
     * Loads the asset settings. Without a context, or without the asset file, only the system
     * properties count.
     */
    public void prepare() {
        Properties loaded = new Properties();
        if (context != null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(ASSET_FILE);
                loaded.load(in);
            } catch (IOException e) {
                // no asset file: system properties only
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        settings = loaded;
    }

    /**
     * Returns the setting, or "" when it is set nowhere.
     */
    public String getSetting(String name) {
        String value = System.getProperty(name);
        if (value != null) {
            return value.trim();
        }
        if (!isReady()) {
            prepare();
        }
        return settings.getProperty(name, "").trim();
    }
}
