package com.torbemex.evgeniy.a36begin;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings as strings (Mode, Source, Sound, StroboOn, StroboOff, widget_flag), in one
 * store that the activities, the service and the widgets share, whatever Context they pass.
 */
public class MySharedPref {

    public static String getProperty(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void addProperty(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
