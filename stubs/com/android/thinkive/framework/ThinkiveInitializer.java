/* Stand-in for the hybrid web framework's initializer (com.android.thinkive, not served): keeps the
   application context and a main-thread handler; the framework's activities announce themselves to it. */
package com.android.thinkive.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.config.ConfigManager;

public class ThinkiveInitializer {

    private static final ThinkiveInitializer INSTANCE = new ThinkiveInitializer();

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ThinkiveInitializer() {
    }

    public static ThinkiveInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and reads the framework's config files from the assets.
     * Later calls only load what is still missing.
     */
    public void initialize(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        ConfigManager.getInstance().loadConfig(this.context);
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public void pushActivity(String name, Activity activity) {
    }

    public void popActivity(String name) {
    }
}
