/* Stand-in for the hybrid web framework's config manager (com.android.thinkive, not served): reads the
   system values and the message-id-to-handler mapping from assets/config/system.properties and
   assets/config/message.properties. */
package com.android.thinkive.framework.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private Properties systemConfig;
    private Properties messageConfig;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void loadConfig(Context context) {
        if (systemConfig == null) {
            systemConfig = load(context, "config/system.properties");
        }
        if (messageConfig == null) {
            messageConfig = load(context, "config/message.properties");
        }
    }

    private Properties load(Context context, String assetPath) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                properties.load(new java.io.InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    public String getSystemConfigValue(String name) {
        return systemConfig == null ? null : systemConfig.getProperty(name);
    }

    /**
     * Class name of the handler registered for the message id, or null.
     */
    public String getMessageHandlerClass(int msgId) {
        return messageConfig == null ? null : messageConfig.getProperty(String.valueOf(msgId));
    }
}
