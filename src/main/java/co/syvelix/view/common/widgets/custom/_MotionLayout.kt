/*
 * Extends MotionLayout with helpers for building it in code. Children can be given generated ids
 * as they are added. Constraint sets can be cloned from the current children and edited in a
 * lambda. An overloaded lparams extension builds ConstraintLayout.LayoutParams for a child view,
 * assigns them to that view and returns the same view, so the call can end a view-building
 * expression.
 */
package co.syvelix.view.common.widgets.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout

import cz.alrenex.ankoconstraintlayout._ConstraintSet

class _MotionLayout(ctx: Context) : MotionLayout(ctx) {
    /**
     * When true, each child added without an id gets one from View.generateViewId; children added
     * before it is switched on keep View.NO_ID, and ConstraintSet addresses children by id.
     */
    var generateIds = false

    /**
     * Holds 0, the value ConstraintLayout uses for MATCH_CONSTRAINT sizes, so
     * lparams(matchConstraint, wrapContent) lets the width follow the constraints; the private
     * setter keeps callers from changing it.
     */
    var matchConstraint = 0
        private set

    val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onViewAdded(view: View) {
        // The id is set before super.onViewAdded so the layout registers the child under its final
        // id; a view that already has an id keeps it.
        if (generateIds && view.id == View.NO_ID) {
            view.id = View.generateViewId()
        }
        super.onViewAdded(view)
    }

    /**
     * Clones the current constraints of this layout, lets [init] change them and applies the result.
     */
    inline fun constraints(
        init: _ConstraintSet.() -> Unit
    ): _ConstraintSet = _ConstraintSet().apply {
        // clone copies the current children's constraints, so init edits the layout as it stands
        // rather than an empty set.
        clone(this@_MotionLayout)
        init()
        applyTo(this@_MotionLayout)
    }

    /**
     * Clones the current constraints of this layout and lets [init] change them without applying them.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun prepareConstraints(
        init: _ConstraintSet.() -> Unit
    ): _ConstraintSet = _ConstraintSet().apply {
        // Nothing is applied here; the caller must call applyTo on the returned set for the edits
        // to take effect.
        clone(this@_MotionLayout)
        init()
    }

    /**
     * Builds params from XML-style attributes; c and attrs must be non-null, or the !! casts throw
     * NullPointerException.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun <T : View> T.lparams(
        c: Context?,
        attrs: AttributeSet?,
        init: ConstraintLayout.LayoutParams.() -> Unit
    ): T {
        val params = ConstraintLayout.LayoutParams(c!!, attrs!!)
        params.init()
        // validate works out the params' derived fields from the constraint values, so it has to
        // follow init.
        params.validate()
        layoutParams = params
        return this
    }

    @Suppress("NOTHING_TO_INLINE")
    inline fun <T : View> T.lparams(
        c: Context?,
        attrs: AttributeSet?
    ): T {
        val params = ConstraintLayout.LayoutParams(c!!, attrs!!)
        params.validate()
        layoutParams = params
        return this
    }

    /**
     * Width and height default to wrap content, so lparams { ... } with no sizes gives a
     * wrap-content view constrained by init.
     */
    @Suppress("NOTHING_TO_INLINE")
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

    @Suppress("NOTHING_TO_INLINE")
    inline fun <T : View> T.lparams(
        source: ViewGroup.LayoutParams?,
        init: ConstraintLayout.LayoutParams.() -> Unit
    ): T {
        val params = ConstraintLayout.LayoutParams(source!!)
        params.init()
        params.validate()
        layoutParams = params
        return this
    }

    /**
     * For [ViewGroup.LayoutParams] source, it can be directly applied! There's no further setting to apply anymore.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun <T : View> T.lparams(
        source: ViewGroup.LayoutParams?
    ): T {
        layoutParams = ConstraintLayout.LayoutParams(source!!)
        return this
    }

    /**
     * The MarginLayoutParams overloads also carry the source's margins into the new params.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun <T : View> T.lparams(
        source: ViewGroup.MarginLayoutParams?,
        init: ConstraintLayout.LayoutParams.() -> Unit
    ): T {
        val params = ConstraintLayout.LayoutParams(source!!)
        params.init()
        params.validate()
        layoutParams = params
        return this
    }

    @Suppress("NOTHING_TO_INLINE")
    inline fun <T : View> T.lparams(
        source: ViewGroup.MarginLayoutParams?
    ): T {
        val params = ConstraintLayout.LayoutParams(source!!)
        params.validate()
        layoutParams = params
        return this
    }

    /**
     * Copies a ConstraintLayout source, constraints included, into new params that init then
     * adjusts.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun <T : View> T.lparams(
        source: ConstraintLayout.LayoutParams?,
        init: ConstraintLayout.LayoutParams.() -> Unit
    ): T {
        val params = ConstraintLayout.LayoutParams(source!!)
        params.init()
        params.validate()
        layoutParams = params
        return this
    }

    @Suppress("NOTHING_TO_INLINE")
    inline fun <T : View> T.lparams(
        source: ConstraintLayout.LayoutParams?
    ): T {
        val params = ConstraintLayout.LayoutParams(source!!)
        params.validate()
        layoutParams = params
        return this
    }
}
