// Stands in for the Braze (Appboy) SDK's com.appboy.ui.inappmessage.AppboyInAppMessageManager: keeps the
// custom listener. No messages arrive from a service, so the listener is never called by this stand-in.
package com.appboy.ui.inappmessage

import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener

class AppboyInAppMessageManager private constructor() {

    private var customListener: IInAppMessageManagerListener? = null

    fun setCustomInAppMessageManagerListener(listener: IInAppMessageManagerListener?) {
        customListener = listener
    }

    companion object {
        private val instance = AppboyInAppMessageManager()

        @JvmStatic
        fun getInstance(): AppboyInAppMessageManager = instance
    }
}
