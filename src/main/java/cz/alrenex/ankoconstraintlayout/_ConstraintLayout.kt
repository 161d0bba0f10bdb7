package cz.alrenex.ankoconstraintlayout

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The ConstraintLayout that [constraintLayout] builds. Children added inside its init block get
 * [ConstraintLayout.LayoutParams] through [lparams], and its constraints are changed as a whole
 * through [applyConstraintSet], [constraintSet] or [constraints].
 */
open class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx) {

    /**
     * ConstraintLayout.LayoutParams.MATCH_CONSTRAINT (0): the size follows the constraints.
     */
    val matchConstraint = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT

    val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Clones the current constraints of this layout, lets [init] change them and applies the
     * result. Children without an id get one first, since the set addresses children by id.
     */
    inline fun applyConstraintSet(init: _ConstraintSet.() -> Unit): _ConstraintSet =
        _ConstraintSet().apply {
            clone(this@_ConstraintLayout)
            init()
            applyTo(this@_ConstraintLayout)
        }

    /**
     * Same as [applyConstraintSet].
     */
    inline fun constraintSet(init: _ConstraintSet.() -> Unit): _ConstraintSet = applyConstraintSet(init)

    /**
     * Same as [applyConstraintSet].
     */
    inline fun constraints(init: _ConstraintSet.() -> Unit): _ConstraintSet = applyConstraintSet(init)

    /**
     * init runs before validate, so the derived fields come from the final values. The params are
     * assigned to the receiver, which is returned for chaining.
     */
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: ConstraintLayout.LayoutParams.() -> Unit
    ): T {
        val params = ConstraintLayout.LayoutParams(width, height)
        params.init()
        params.validate()
        layoutParams = params
        return this
    }

    @Suppress("NOTHING_TO_INLINE")
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent
    ): T {
        val params = ConstraintLayout.LayoutParams(width, height)
        params.validate()
        layoutParams = params
        return this
    }
}
