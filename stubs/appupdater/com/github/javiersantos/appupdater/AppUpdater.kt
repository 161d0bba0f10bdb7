// Stands in for AppUpdater (com.github.javiersantos.appupdater.AppUpdater). It has no store to ask
// for a newer version, so start() finds no update and shows nothing; the dialog texts and options it
// is given are kept for the update dialog it would show.
package com.github.javiersantos.appupdater

import android.content.Context
import androidx.annotation.StringRes

class AppUpdater(private val context: Context) {

    private var titleOnUpdateAvailable: String? = null
    private var contentOnUpdateAvailable: String? = null
    private var buttonUpdate: String? = null
    private var buttonDismiss: String? = null
    private var buttonDoNotShowAgain: String? = null
    private var isCancelable = true

    fun setTitleOnUpdateAvailable(@StringRes title: Int) = apply { titleOnUpdateAvailable = context.getString(title) }
    fun setContentOnUpdateAvailable(@StringRes content: Int) = apply { contentOnUpdateAvailable = context.getString(content) }
    fun setButtonUpdate(@StringRes text: Int) = apply { buttonUpdate = context.getString(text) }
    fun setButtonDismiss(text: String) = apply { buttonDismiss = text }
    fun setButtonDoNotShowAgain(text: String) = apply { buttonDoNotShowAgain = text }
    fun setCancelable(cancelable: Boolean) = apply { isCancelable = cancelable }

    /** Checks for an update: none is ever found here, so nothing is shown. */
    fun start() = Unit
}
