// Stands in for the Braze (Appboy) SDK's com.appboy.support.AppboyLogger: keeps the log level set.
package com.appboy.support

import android.util.Log

object AppboyLogger {
    private var logLevel: Int = Log.INFO

    @JvmStatic
    fun setLogLevel(level: Int) {
        logLevel = level
    }
}
