/*
 * Builds the invited-friends screen in code with Anko, as a constraint layout holding a toolbar
 * and a recycler view. The toolbar is pinned to the parent's top and sides. The list spans the
 * width and fills the space from 12dp below the toolbar down to the parent's bottom. The two
 * lateinit fields are assigned as a side effect of createView, so reading them before the fragment
 * inflates its view throws.
 */
package co.syvelix.view.referfriend.v2.views.invited

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.appbar.MaterialToolbar
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView

class InvitedFriendsUiImpl : InvitedFriendsUi {

    /**
     * lateinit, because the value only exists once createView has built the recycler view.
     */
    override lateinit var contactsRv: RecyclerView
    override lateinit var toolbar: MaterialToolbar

    override fun createView(ui: AnkoContext<InvitedFriendsFragment>): View = with(ui) {
        constraintLayout {
            id = R.id.referralInviteContainer
            fitsSystemWindows = true
            setBackgroundColorAttr(android.R.attr.colorBackground)
            layoutParams = CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Animates child changes in this container, such as visibility changes.
            layoutTransition = LayoutTransition()

            toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar) {
                id = R.id.referralInviteToolbar
                title = context.getString(R.string.refer_invited_title)
                // Zero times the screen density is still zero, so the toolbar has no elevation.
                elevation = (0).toFloat() * resources.displayMetrics.density
                visibility = View.VISIBLE
            }.lparams(width = matchConstraint, height = wrapContent)

            // A height of matchConstraint lets the constraints below set the height, between the
            // toolbar and the parent's bottom.
            contactsRv = recyclerView {
                id = R.id.referralContactsRv
                layoutManager = LinearLayoutManager(context)
                isFocusable = false
                isFocusableInTouchMode = false
                // Turns off nested scrolling for this list.
                isNestedScrollingEnabled = false
            }.lparams(width = matchParent, height = matchConstraint)

            // Both views need ids, set above, before the constraint set can connect them.
            applyConstraintSet {
                connect(
                    toolbar,
                    HORIZONTAL of parentId,
                    TOPS of parentId
                )

                // The list's top is tied to the toolbar's bottom with a 12dp margin.
                connect(
                    contactsRv,
                    HORIZONTAL of parentId,
                    TOP to BOTTOM of toolbar margin dip(12),
                    BOTTOMS of parentId
                )
            }
        }
    }
}
