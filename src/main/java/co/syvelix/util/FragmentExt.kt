@file:JvmName("FragmentExt")

package co.syvelix.util

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.home.wallet.AbstractProductWalletWebFragment

import org.jetbrains.anko.dip

/**
 * Shows [dialogFragment] after dismissing the dialog that is on screen, so that two dialogs never
 * stack.
 */
fun Fragment.showDialogFragment(
    dialogFragment: DialogFragment,
    tag: String? = dialogFragment.javaClass.simpleName,
    manager: FragmentManager = childFragmentManager
) {
    (activity as? AbstractActivity)?.topDialogFragment?.dismiss()
    dialogFragment.show(manager, tag)
}

fun FragmentActivity.showDialogFragment(
    dialogFragment: DialogFragment,
    tag: String? = dialogFragment.javaClass.simpleName,
    manager: FragmentManager = supportFragmentManager
) {
    (this as? AbstractActivity)?.topDialogFragment?.dismiss()
    dialogFragment.show(manager, tag)
}

/**
 * A toast in the app's style: light text on a dark rounded box near the bottom.
 */
fun Fragment.customToast(text: CharSequence, duration: Int = Toast.LENGTH_LONG) {
    val context = context ?: return
    val textView = TextView(context).apply {
        this.text = text
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        val horizontal = context.dip(16)
        val vertical = context.dip(10)
        setPadding(horizontal, vertical, horizontal, vertical)
        background = GradientDrawable().apply {
            setColor(Color.argb(0xE6, 0x1A, 0x1A, 0x1A))
            cornerRadius = context.dip(8).toFloat()
        }
    }
    @Suppress("DEPRECATION")
    Toast(context).apply {
        view = textView
        this.duration = duration
        setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, context.dip(64))
    }.show()
}

fun Fragment.customToast(@StringRes textRes: Int, duration: Int = Toast.LENGTH_LONG) {
    val context = context ?: return
    customToast(context.getText(textRes), duration)
}

/**
 * The animations of [fragment] for this transaction.
 */
fun FragmentTransaction.setupTransitions(fragment: AbstractFragment): FragmentTransaction = setCustomAnimations(
    fragment.enterAnimation,
    fragment.exitAnimation,
    fragment.popEnterAnimation,
    fragment.popExitAnimation
)

/**
 * True while one of the product wallet web views is shown.
 */
fun FragmentManager.hasVisibleWebViewFragment(): Boolean =
    fragments.any { it is AbstractProductWalletWebFragment && it.isVisible }

/**
 * Opens the system settings page of this app (e.g. to grant a permission that was denied for
 * good).
 */
fun launchAppSetting(activity: Activity) {
    activity.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
