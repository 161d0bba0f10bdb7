/*
 * Builds one row of a numbered list with Anko: a full-width ConstraintLayout that holds an icon
 * ImageView at the start and a text view filling the rest. The constructor runs createView at
 * once. createView sets the three lateinit properties as it builds the views, so they are ready
 * once construction ends. A constraint set then places both children.
 */
package co.syvelix.view.common.widgets

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.view.common.theme.Body1

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.dip

/** The current view structure
 * * container
 * *        *child view -> iconIv
 * *        *second child view -> contentTv
 *
 * */
class ZipStyledNumberedListItemUiImpl (ui: AnkoContext<ViewGroup>) : ZipStyledNumberedListItemUi {

    override lateinit var container: ConstraintLayout
    override lateinit var iconIv: ImageView
    override lateinit var contentTv: TextView

    init {
        // This has to run here because container, iconIv and contentTv are lateinit, and reading
        // them before they are assigned would throw.
        createView(ui)
    }

    @SuppressLint("RtlHardcoded")
    override fun createView(ui: AnkoContext<ViewGroup>) : View = with(ui) {
        ankoView({ _ConstraintLayout(it) }, theme = 0) {


            id = R.id.zipStyledNumberedItemContainer
            container = this
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            verticalPadding = dip(12)

            iconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                id = R.id.zipStyledNumberItemNumberIconIv
            }


            // With matchConstraint width, the text stretches between the icon and the parent's end
            // margin.
            contentTv = ankoView({ Body1.textViewFactory(it) }, theme = 0) {
                id = R.id.zipStyledNumberItemContantTv
            }.lparams(width = matchConstraint)

            apply {


                _ConstraintSet().apply {

                    // Cloning copies the container's current constraints, so the connect calls add
                    // to them.
                    clone(container)

                    connect(iconIv,
                        STARTS of parentId margin dip(16),
                        VERTICAL of parentId
                    )

                    // The text starts 16dp after the icon's end, and both children are centred
                    // vertically.
                    connect(contentTv,
                        START to END of iconIv margin dip(16),
                        ENDS of parentId margin dip(16),
                        VERTICAL of parentId
                    )

                }.applyTo(this)
            }
        }
    }
}
