/*
 * Wraps an AppUpdater dialog: setup builds and stores the configured updater, and start shows it,
 * so setup must be called first.
 */
package co.syvelix.util

import android.content.Context
import co.syvelix.R
import com.github.javiersantos.appupdater.AppUpdater

class AppUpdateUtils {

    private lateinit var appUpdater: AppUpdater

    /**
     * forcedUpdate picks the forced or optional message and the dismiss label, and the dialog is
     * never cancelable.
     */
    fun setup(context: Context, forcedUpdate: Boolean = false) {
        appUpdater = AppUpdater(context)
            .setTitleOnUpdateAvailable(R.string.app_update_dialog_title)
            .setContentOnUpdateAvailable(
                if (forcedUpdate) R.string.app_update_dialog_message_forced
                else R.string.app_update_dialog_message_optional
            )
            .setButtonUpdate(R.string.app_update_dialog_button_update)
            .setButtonDismiss(if (forcedUpdate) "" else context.getString(R.string.app_update_dialog_button_dismiss))
            .setButtonDoNotShowAgain("")
            .setCancelable(false)
    }

    /**
     * Calling this before setup throws, because appUpdater is lateinit.
     */
    fun start() {
        appUpdater.start()
    }

}
