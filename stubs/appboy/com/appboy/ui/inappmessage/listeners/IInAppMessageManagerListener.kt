// Stands in for the Braze (Appboy) SDK's com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener.
package com.appboy.ui.inappmessage.listeners

import android.view.View
import com.appboy.models.IInAppMessage
import com.appboy.models.MessageButton
import com.appboy.ui.inappmessage.InAppMessageCloser
import com.appboy.ui.inappmessage.InAppMessageOperation

interface IInAppMessageManagerListener {
    fun onInAppMessageReceived(inAppMessage: IInAppMessage?): Boolean
    fun beforeInAppMessageDisplayed(inAppMessage: IInAppMessage?): InAppMessageOperation
    fun afterInAppMessageViewOpened(inAppMessageView: View?, inAppMessage: IInAppMessage?)
    fun beforeInAppMessageViewOpened(inAppMessageView: View?, inAppMessage: IInAppMessage?)
    fun afterInAppMessageViewClosed(inAppMessage: IInAppMessage?)
    fun beforeInAppMessageViewClosed(inAppMessageView: View?, inAppMessage: IInAppMessage?)
    fun onInAppMessageDismissed(inAppMessage: IInAppMessage?)
    fun onInAppMessageClicked(inAppMessage: IInAppMessage?, inAppMessageCloser: InAppMessageCloser?): Boolean
    fun onInAppMessageButtonClicked(
        inAppMessage: IInAppMessage?,
        button: MessageButton?,
        inAppMessageCloser: InAppMessageCloser?
    ): Boolean
}
