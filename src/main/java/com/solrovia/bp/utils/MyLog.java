package com.solrovia.bp.utils;

import android.util.Log;

public class MyLog {
    public static final String TAG = "BP";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
