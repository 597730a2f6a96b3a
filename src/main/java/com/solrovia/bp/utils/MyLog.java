/*
 * Formats with String.format and logs at debug level under the tag BP.
 */
package com.solrovia.bp.utils;

import android.util.Log;

public class MyLog {
    public static void d(String format, Object... args) {
        Log.d("BP", String.format(format, args));
    }
}
