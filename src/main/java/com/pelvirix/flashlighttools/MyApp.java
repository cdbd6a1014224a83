/*
 * Saves the application context once onCreate runs, so that static helpers can reach resources,
 * preferences and system services; before then getAppContext returns null.
 */
package com.pelvirix.flashlighttools;

import android.app.Application;
import android.content.Context;

/**
 * Application class; keeps the application context for code that has no context of its own.
 */
public class MyApp extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
