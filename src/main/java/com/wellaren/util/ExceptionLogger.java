/*
 * Writes an exception and its stack trace to the Android log at error level, under the "Forum"
 * tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void log(Exception ex) {
        // String.valueOf turns a null message into the text "null".
        Log.e("Forum", String.valueOf(ex.getMessage()), ex);
    }
}
