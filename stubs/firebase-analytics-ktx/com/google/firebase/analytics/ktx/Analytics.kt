// Stands in for the Firebase Analytics Kotlin extensions (firebase-analytics-ktx): builds the event's
// parameter Bundle and hands it on to the served FirebaseAnalytics.logEvent(name, Bundle).
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Array<Bundle>) = bundle.putParcelableArray(key, value)
}

fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) =
    logEvent(name, ParametersBuilder().apply(block).bundle)
