package co.syvelix.view.common.widgets.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

class _Group(override val owner:_ConstraintLayout):Group(owner.context),
    AnkoContext<_ConstraintLayout> {
    override val ctx=(owner as View).context

    override val view=owner as View

    /**
     * Views can only leave through the owning layout, never through the group.
     */
    override fun removeView(view: View) =
        throw UnsupportedOperationException()

    // Views referenced by this group, resolved from the owning layout
    val views: List<View>
        get() = referencedIds.map { owner.getViewById(it) }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The group pushes the enabled state to each referenced view explicitly.
        views.forEach { it.isEnabled = enabled }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Re-applies the group's visibility to its referenced views right away, without waiting
        // for the next layout pass (the group is not a child of the layout, so Group's own call
        // finds no parent to apply it in).
        applyLayoutFeatures(owner as ConstraintLayout)
    }

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        updatePreLayout(owner as ConstraintLayout)
    }

    /**
     * Add to the owning layout first so the view exists there before the group references it. The
     * new view then takes the group's current visibility, elevation and enabled state.
     */
    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        if (params == null) owner.addView(view) else owner.addView(view, params)
        super.addView(view)
        view.visibility = visibility
        view.elevation = elevation
        view.isEnabled = isEnabled
    }

    fun dip(value: Int): Int = ctx.dip(value)
}
