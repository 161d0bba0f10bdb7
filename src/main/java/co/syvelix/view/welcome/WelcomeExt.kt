/*
 * Helpers for the welcome screens: a style for footer sign-up buttons, and a window-insets
 * listener that turns the bottom inset into bottom padding.
 */
package co.syvelix.view.welcome

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import co.syvelix.util.rectEquals
import co.syvelix.util.setAutoSizeMinPercent

import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.bottomPadding

fun MaterialButton.footerSignUpButtonStyle() {
    cornerRadius = 0
    maxLines = 1
    this.setAutoSizeMinPercent(0.75f)
}

/**
 * Each call builds a new listener with its own lastInsets. Padding changes only when the inset
 * rect differs from the one last seen, and the insets still go to ViewCompat's default handling.
 */
fun getNavBarBottomInsetListener() = object : OnApplyWindowInsetsListener {
    var lastInsets: WindowInsetsCompat? = null
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (!insets.rectEquals(lastInsets)) {
            lastInsets = insets
            v.bottomPadding = insets.systemWindowInsetBottom
        }
        return ViewCompat.onApplyWindowInsets(v, insets)
    }
}
