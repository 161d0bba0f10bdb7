/*
 * Keeps ZipSDKContext's flow type and modal flag in step with the SDK's flow activities, and
 * attaches optional lifecycle logging to each SDK activity.
 */
package co.syvelix.sdk.core.internal.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle


import co.syvelix.sdk.common.internal.logging.lifecycle.FragmentLifecycleLogger
import co.syvelix.sdk.common.internal.logging.lifecycle.LoggingLifecycleObserver
import co.syvelix.sdk.core.BuildConfig
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.module.TrackingModule
import co.syvelix.sdk.core.internal.ui.base.AbstractActivity
import co.syvelix.sdk.core.internal.ui.base.FlowActivity

/**
 * Registered on the host application; acts on the SDK's own activities only. A flow activity
 * makes its flow the current one and marks a modal in progress until it finishes, when pending
 * tracking events are flushed.
 */
internal class ZipSDKActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity !is AbstractActivity) return

        if (activity is FlowActivity) {
            // Set on every creation, so an activity recreated from saved state sets its flow
            // again.
            ZipSDKContext.currentFlowType = activity.flowType
            ZipSDKContext.isModalInProgress = true
        }
        // Both logging switches are build constants of the SDK core, so when they are false these
        // branches attach nothing.
        if (BuildConfig.ACTIVITY_LIFECYCLE_LOGGING) {
            activity.lifecycle.addObserver(LoggingLifecycleObserver.getInstance(ZipSDKContext.logLevel))
        }
        if (BuildConfig.FRAGMENT_LIFECYCLE_LOGGING) {
            // Passing true also registers the logger for nested child fragments.
            activity.supportFragmentManager
                .registerFragmentLifecycleCallbacks(FragmentLifecycleLogger(ZipSDKContext.logLevel), true)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // isFinishing separates a real close from a configuration change, where the activity is
        // destroyed and recreated; without it a rotation would clear the modal flag and flow type
        // in the middle of a flow.
        if (activity is FlowActivity && activity.isFinishing) {
            ZipSDKContext.isModalInProgress = false
            ZipSDKContext.currentFlowType = FlowType.GENERIC
            TrackingModule.checkIfNeedFlush(forceFlush = true)
        }
    }

    /**
     * The remaining callbacks do nothing.
     */
    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
