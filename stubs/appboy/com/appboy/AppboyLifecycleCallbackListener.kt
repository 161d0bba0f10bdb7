// Stands in for the Braze (Appboy) SDK's com.appboy.AppboyLifecycleCallbackListener. The real one opens
// sessions and registers the in-app message manager per activity; with no service behind this
// stand-in there is nothing to open, so the callbacks only accept the calls.
package com.appboy

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppboyLifecycleCallbackListener(
    val sessionHandlingEnabled: Boolean,
    val registerInAppMessageManager: Boolean
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
