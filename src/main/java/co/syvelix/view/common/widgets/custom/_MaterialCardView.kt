/*
 * A MaterialCardView that clips its drawing to the outline of a shape appearance resolved from its
 * constructor attributes. Each onDraw sizes a reused rectangle to the view, rebuilds a reused path
 * from that model, and clips the canvas before the card draws. Builder-style lparams helpers
 * attach FrameLayout.LayoutParams to child views and return the child so calls can chain. The
 * padding properties can only be written, and each write goes through setContentPadding.
 */
package co.syvelix.view.common.widgets.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import co.syvelix.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.ShapeAppearancePathProvider

open class _MaterialCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.materialCardViewStyle
) : MaterialCardView(context, attrs, defStyleAttr) {
    /**
     * Read only at draw time, so the clip follows the shape resolved at construction even if the
     * card's shape appearance is changed later.
     */
    private val shapeAppearance : ShapeAppearanceModel
    private val pathProvider : ShapeAppearancePathProvider
    private val path: Path
    private val rectF: RectF

    init {
        pathProvider = ShapeAppearancePathProvider()
        path = Path()
        // Uses the same attrs and defStyleAttr as the card, with
        // Widget_MaterialComponents_CardView as the fallback style when neither supplies values.
        shapeAppearance = ShapeAppearanceModel(
            context, attrs, defStyleAttr,
            R.style.Widget_MaterialComponents_CardView
        )
        // left and top stay 0 here and are never changed, so only right and bottom track the view
        // size.
        rectF = RectF()
    }


    override fun onDraw(canvas: Canvas?) {
        // Sets the rectangle to the view bounds, so a 200x100 card gives (0, 0, 200, 100).
        rectF.right = width.toFloat()
        rectF.bottom = height.toFloat()
        // An interpolation of 1 applies the corner sizes in full; the path object is overwritten
        // rather than reallocated on every frame.
        pathProvider.calculatePath(shapeAppearance, 1f /* interpolation */, rectF, path)

        // Throws if the canvas is null; the clip is set before super.onDraw so the card's own
        // drawing stays inside the shaped outline.
        canvas!!.clipPath(path)
        super.onDraw(canvas)
    }

    /**
     * Builds params from a context and attribute set and throws if either is null, then runs init
     * on them before assigning them to the receiver.
     */
    inline fun <T : View> T.lparams(c: Context?, attrs: AttributeSet?, init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = LayoutParams(c!!, attrs!!)
        layoutParams.init()
        this.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(c: Context?, attrs: AttributeSet?): T {
        this.layoutParams = LayoutParams(c!!, attrs!!)
        return this
    }
    /**
     * Width and height default to WRAP_CONTENT when not given.
     */
    inline fun <T : View> T.lparams(
        width: Int = LayoutParams.WRAP_CONTENT,
        height: Int = LayoutParams.WRAP_CONTENT,
        init: FrameLayout.LayoutParams.() -> Unit
    ): T {
        val layoutParams = LayoutParams(width, height)
        layoutParams.init()
        this.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(width: Int = LayoutParams.WRAP_CONTENT, height: Int = LayoutParams.WRAP_CONTENT): T {
        this.layoutParams = LayoutParams(width, height)
        return this
    }

    /**
     * Gravity has no default, so it must be passed, by name when the defaults for width and height
     * are kept.
     */
    inline fun <T : View> T.lparams(
        width: Int = LayoutParams.WRAP_CONTENT,
        height: Int = LayoutParams.WRAP_CONTENT,
        gravity: Int,
        init: FrameLayout.LayoutParams.() -> Unit
    ): T {
        val layoutParams = LayoutParams(width, height, gravity)
        layoutParams.init()
        this.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(
        width: Int = LayoutParams.WRAP_CONTENT,
        height: Int = LayoutParams.WRAP_CONTENT, gravity: Int
    ): T {
        this.layoutParams = LayoutParams(width, height, gravity)
        return this
    }
    /**
     * Copies the given params into new FrameLayout params and throws on null; the overloads below
     * do the same for margin and frame params.
     */
    inline fun <T : View> T.lparams(source: ViewGroup.LayoutParams?,
                                    init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = LayoutParams(source!!)
        layoutParams.init()
        this.layoutParams = layoutParams
        return this
    }
    inline fun <T : View> T.lparams(source: ViewGroup.LayoutParams?): T {
        this.layoutParams = LayoutParams(source!!)
        return this
    }
    inline fun <T : View> T.lparams(source: ViewGroup.MarginLayoutParams?,
                                    init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = LayoutParams(source!!)
        layoutParams.init()
        this.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: ViewGroup.MarginLayoutParams?): T {
        this.layoutParams = LayoutParams(source!!)
        return this
    }
    inline fun <T : View> T.lparams(source: FrameLayout.LayoutParams?,
                                    init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = LayoutParams(source!!)
        layoutParams.init()
        this.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: FrameLayout.LayoutParams?): T {
        this.layoutParams = LayoutParams(source!!)
        return this
    }

    /**
     * Setting 8 applies 8 to all four sides; reading always throws.
     */
    var contentPadding: Int
        inline get() = throw UnsupportedOperationException()
        inline set(v) = setContentPadding(v, v, v, v)

    var leftPadding: Int
        inline get() = throw UnsupportedOperationException()
        /**
         * Keeps the other three sides: with current padding (2, 4, 6, 10), setting 8 gives (8, 4,
         * 6, 10); the three setters below work the same way for their sides.
         */
        inline set(v) = setContentPadding(v, contentPaddingTop, contentPaddingRight, contentPaddingBottom)

    var topPadding: Int
        inline get() = throw UnsupportedOperationException()
        inline set(v) = setContentPadding(contentPaddingLeft, v, contentPaddingRight, contentPaddingBottom)

    var rightPadding: Int
        inline get() = throw UnsupportedOperationException()
        inline set(v) = setContentPadding(contentPaddingLeft, contentPaddingTop, v, contentPaddingBottom)

    var bottomPadding: Int
        inline get() = throw UnsupportedOperationException()
        inline set(v) = setContentPadding(contentPaddingLeft, contentPaddingTop, contentPaddingRight, v)

    /**
     * Both reading and writing throw; use leftPadding or rightPadding instead.
     */
    @Deprecated("relative padding is not supported by MaterialCardView", ReplaceWith("leftPadding"))
    var startPadding: Int
        inline get() = throw UnsupportedOperationException()
        inline set(v) {
            throw UnsupportedOperationException()
        }

    @Deprecated("relative padding is not supported by MaterialCardView", ReplaceWith("rightPadding"))
    var endPadding: Int
        inline get() = throw UnsupportedOperationException()
        inline set(v) {
            throw UnsupportedOperationException()
        }

}
