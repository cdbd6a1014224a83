/*
 * Opens an app-private SharedPreferences file by name through MyApp's context, so it throws if
 * called before the application's onCreate.
 */
package com.pelvirix.flashlighttools.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvirix.flashlighttools.MyApp;

public class PreferenceUtils {

    public static SharedPreferences getPreferences(String name) {
        return MyApp.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
