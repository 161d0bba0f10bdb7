package com.quatalor.core;

import android.util.Log;

/**
 * Reports errors the SDK recovers from.
 */
public final class ErrorReportHandler {

    private static final String LOGTAG = "FillrError";

    private ErrorReportHandler() {
    }

    public static void reportException(Throwable throwable) {
        Log.e(LOGTAG, "Handled exception", throwable);
    }
}
