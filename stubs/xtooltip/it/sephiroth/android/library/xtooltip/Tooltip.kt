// Stands in for xtooltip (it.sephiroth.android.library.xtooltip.Tooltip): a text bubble with an arrow,
// shown in a PopupWindow next to its anchor view, optionally floating up and down, that hides itself
// after the show duration or on dismiss().
package it.sephiroth.android.library.xtooltip

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.os.Handler
import android.os.Looper
import android.view.Gravity as AndroidGravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

class Tooltip private constructor(private val context: Context, private val builder: Builder) {

    enum class Gravity { TOP }

    /** Floating motion: up and down by [radius] dp, each way taking [duration] ms. */
    class Animation(val radius: Int, val duration: Long) {
        companion object {
            @JvmField
            val DEFAULT = Animation(8, 400)
        }
    }

    private var popup: PopupWindow? = null
    private var floating: ValueAnimator? = null
    private val handler = Handler(Looper.getMainLooper())
    private var onHidden: ((Tooltip) -> Unit)? = null
    private var onFailure: ((Tooltip) -> Unit)? = null
    private var onShown: ((Tooltip) -> Unit)? = null

    fun doOnHidden(func: (Tooltip) -> Unit): Tooltip = apply { onHidden = func }
    fun doOnFailure(func: (Tooltip) -> Unit): Tooltip = apply { onFailure = func }
    fun doOnShown(func: (Tooltip) -> Unit): Tooltip = apply { onShown = func }

    /** Shows the tooltip on [gravity]'s side of the anchor; with [fitToScreen] it is kept inside the screen. */
    fun show(parent: View, gravity: Gravity, fitToScreen: Boolean) {
        val anchor = builder.anchorView ?: parent
        val density = context.resources.displayMetrics.density
        val text = TextView(context, null, 0, builder.styleId).apply {
            text = builder.text
            builder.typeface?.let { typeface = it }
            if (builder.maxWidth > 0) maxWidth = builder.maxWidth
            if (background == null) {
                background = GradientDrawable().apply { setColor(DEFAULT_COLOR); cornerRadius = 4 * density }
                setTextColor(Color.WHITE)
                val pad = (8 * density).toInt()
                setPadding(pad, pad, pad, pad)
            }
        }
        val arrowSize = (8 * density).toInt()
        val arrow = View(context).apply {
            background = ShapeDrawable(PathShape(Path().apply {
                lineTo(2f, 0f); lineTo(1f, 1f); close()
            }, 2f, 1f)).apply { paint.color = bubbleColor(text) }
            visibility = if (builder.arrow) View.VISIBLE else View.GONE
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(text, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(arrow, LinearLayout.LayoutParams(arrowSize * 2, arrowSize))
        }
        val window = FrameLayout(context).apply { addView(content) }
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // The bubble is centred over the anchor and moved by (xoff, yoff); the arrow points at the
        // anchor's centre moved by (xoff + contentXOff).
        val location = IntArray(2).also { anchor.getLocationInWindow(it) }
        val anchorCenter = location[0] + anchor.width / 2
        var x = anchorCenter - window.measuredWidth / 2 + builder.xoff
        val y = when (gravity) {
            Gravity.TOP -> location[1] - window.measuredHeight + builder.yoff
        }
        if (fitToScreen) x = x.coerceIn(0, maxOf(0, context.resources.displayMetrics.widthPixels - window.measuredWidth))
        val arrowX = anchorCenter + builder.xoff + builder.contentXOff - x - arrowSize
        (arrow.layoutParams as LinearLayout.LayoutParams).leftMargin =
            arrowX.coerceIn(0, maxOf(0, window.measuredWidth - arrowSize * 2))
        content.translationY = builder.contentYOff.toFloat()

        val popupWindow = PopupWindow(window, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isClippingEnabled = false
            isOutsideTouchable = builder.closePolicy.closesOnTouchOutside
            isFocusable = false
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setOnDismissListener { hidden() }
        }
        if (builder.closePolicy.closesOnTouchInside) window.setOnClickListener { dismiss() }
        try {
            popupWindow.showAtLocation(parent, AndroidGravity.NO_GRAVITY, x, y)
        } catch (e: RuntimeException) {
            onFailure?.invoke(this)
            return
        }
        popup = popupWindow
        builder.floatingAnimation?.let { animation ->
            floating = ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, content.translationY, content.translationY - animation.radius * density).apply {
                duration = animation.duration
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        }
        if (builder.showDuration > 0) handler.postDelayed({ dismiss() }, builder.showDuration)
        onShown?.invoke(this)
    }

    fun dismiss() {
        popup?.dismiss()
    }

    private fun hidden() {
        handler.removeCallbacksAndMessages(null)
        floating?.cancel()
        floating = null
        popup = null
        onHidden?.invoke(this)
    }

    private fun bubbleColor(text: TextView): Int = when (val bg = text.background) {
        is ColorDrawable -> bg.color
        is GradientDrawable -> bg.color?.defaultColor ?: DEFAULT_COLOR
        else -> DEFAULT_COLOR
    }

    class Builder(private val context: Context) {
        internal var anchorView: View? = null
        internal var xoff = 0
        internal var yoff = 0
        internal var contentXOff = 0
        internal var contentYOff = 0
        internal var text: CharSequence? = null
        internal var styleId = 0
        internal var typeface: Typeface? = null
        internal var maxWidth = 0
        internal var arrow = true
        internal var floatingAnimation: Animation? = null
        internal var closePolicy = ClosePolicy.TOUCH_NONE
        internal var showDuration = 0L

        /**
         * The view the tooltip points at. The bubble is moved by ([xoff], [yoff]) from its place over the
         * anchor and the arrow by [contentXOff] more; [contentYOff] moves the whole content. This stand-in
         * places the tooltip once, so [follow] (track a moving anchor) is not supported.
         */
        fun anchor(view: View, xoff: Int, yoff: Int, contentXOff: Int, contentYOff: Int, follow: Boolean) = apply {
            anchorView = view
            this.xoff = xoff
            this.yoff = yoff
            this.contentXOff = contentXOff
            this.contentYOff = contentYOff
        }

        fun text(text: CharSequence) = apply { this.text = text }

        /** A style applied to the text bubble (android:background, textColor, padding, ...). */
        fun styleId(styleId: Int) = apply { this.styleId = styleId }
        fun typeface(typeface: Typeface?) = apply { this.typeface = typeface }
        fun maxWidth(maxWidth: Int) = apply { this.maxWidth = maxWidth }
        fun arrow(arrow: Boolean) = apply { this.arrow = arrow }
        fun floatingAnimation(animation: Animation?) = apply { floatingAnimation = animation }
        fun closePolicy(policy: ClosePolicy) = apply { closePolicy = policy }

        /** Milliseconds until the tooltip hides itself; 0 keeps it until dismissed. */
        fun showDuration(duration: Long) = apply { showDuration = duration }

        /** This stand-in draws no highlight overlay over the anchor. */
        fun overlay(value: Boolean) = this

        fun create() = Tooltip(context, this)
    }

    private companion object {
        const val DEFAULT_COLOR = 0xE6323232.toInt()
    }
}
