package co.syvelix.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps [contentView] above the soft keyboard where the window does not resize for it (e.g. in a
 * bottom sheet dialog): while the keyboard is open the view gets a bottom padding of the keyboard's
 * height, which is removed again when it closes. Listens from construction until the content view
 * leaves its window.
 */
class KeyboardUtil(activity: Activity?, private val contentView: View?) {

    private val decorView: View? = activity?.window?.decorView
    private val initialBottomPadding = contentView?.paddingBottom ?: 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val decor = decorView ?: return@OnGlobalLayoutListener
        val content = contentView ?: return@OnGlobalLayoutListener
        val visibleFrame = Rect()
        decor.getWindowVisibleDisplayFrame(visibleFrame)
        val hiddenHeight = decor.rootView.height - visibleFrame.bottom
        // Less than a quarter of the screen hidden is the navigation bar, not a keyboard.
        val keyboardHeight = if (hiddenHeight > decor.rootView.height / 4) hiddenHeight else 0
        val bottomPadding = initialBottomPadding + keyboardHeight
        if (content.paddingBottom != bottomPadding) {
            content.setPadding(content.paddingLeft, content.paddingTop, content.paddingRight, bottomPadding)
        }
    }

    init {
        decorView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        contentView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
                v.removeOnAttachStateChangeListener(this)
            }
        })
    }
}
