/*
 * Builds one browse-category row as an Anko view tree and keeps handles to its card, title and
 * icon. The constructor runs createView right away, so the three lateinit fields are set before
 * callers read them. A flat transparent card wraps a constraint layout. Its icon, title and
 * chevron are added first, then positioned by a constraint set applied last.
 */
package co.syvelix.view.shop.search.sections.browse

import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.verticalPadding

class CategoryItemUIImpl(ui: AnkoContext<ViewGroup>) : CategoryItemUI
{
    override lateinit var container: MaterialCardView
    override lateinit var titleTV: TextView
    override lateinit var iconIV: ImageView

    init
    {
        // Building here means a second createView call would make a new tree and repoint the
        // fields to it.
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View
    {
        return with(ui) {
            // Zero elevation and a transparent background leave the card flat; radius is in
            // pixels, and clipToOutline trims children to those corners.
            ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0) {
                container = this
                id = R.id.exploreGridViewItem
                isClickable = true
                clipToOutline = true
                radius = 4f
                elevation = 0f
                cardElevation = 0f
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                // RecyclerView params: the row spans the list width and its height follows its
                // content.
                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)

                ankoView(::_ConstraintLayout, 0) {
                    iconIV = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                        id = R.id.categoryGridIconImage
                    }


                    // Adds 16dp above and below, so the row's height is its content plus 32dp.
                    verticalPadding = dip(16)
                    setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))

                    // Width matchConstraint lets the title fill the gap between icon and chevron;
                    // single line with end ellipsis cuts long names there.
                    titleTV = ankoView(Body1::textViewFactory, 0) {
                        textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                        id = R.id.browseSectionTitle
                        singleLine = true
                        ellipsize = TextUtils.TruncateAt.END
                        textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    }.lparams(matchConstraint, wrapContent)

                    // Kept local: the chevron is decorative and not exposed through the interface.
                    val chevronRightIV = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                        id = R.id.browseChevronRight
                        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.zipLightGrey)))
                        setImageResource(R.drawable.ic_chevron_right)
                    }

                    val set = _ConstraintSet()
                    // Cloning must follow adding all three children, since the set copies the
                    // current children's constraints; applyTo writes the edited set back.
                    set.clone(this)
                    // Icon and chevron sit 16dp in from the parent's start and end, centered
                    // vertically; the title sits 16dp after the icon and 8dp before the chevron,
                    // centered on the icon.
                    with(set) {
                        //Logo position
                        iconIV.connect(
                            SideSideViewIdMargin(STARTS, parentId, dip(16)),
                            SideSideViewId(VERTICAL, parentId)
                        )

                        //Title position
                        titleTV.connect(
                            SideSideViewMargin(SideSide(START, END), iconIV, dip(16)),
                            SideSideViewMargin(SideSide(END, START), chevronRightIV, dip(8)),
                            SideSideView(VERTICAL, iconIV)
                        )

                        //Chevron position
                        chevronRightIV.connect(
                            SideSideViewIdMargin(ENDS, parentId, dip(16)),
                            SideSideViewId(VERTICAL, parentId)
                        )
                    }
                    set.applyTo(this)
                }
            }
        }
    }
}
