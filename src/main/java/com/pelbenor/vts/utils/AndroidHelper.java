package com.pelbenor.vts.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class AndroidHelper {

    // A string from the default preferences, or "" when it was never stored
    public static String getSharedPreferenceString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
