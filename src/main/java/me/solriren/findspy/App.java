/*
 * Keeps the running Application in a static field that onCreate sets, so get() returns null until
 * the framework has created it. getAppVersion returns the version name the build generates.
 */
package me.solriren.findspy;

import android.app.Application;

/**
 * The application named in the manifest. Code that has no context of its own reaches the running
 * instance through get().
 */
public class App extends Application {

    private static App instance;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
