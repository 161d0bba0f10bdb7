/*
 * Builds one reward activity row in code: a fixed-height ConstraintLayout with an icon at the
 * start, an amount at the end, and between them a title stacked over a subtitle. The constructor
 * calls createView, which assigns every lateinit view property and then places all four children
 * with a single constraint set. The set is cloned only after all children exist and is applied
 * last, so every id it refers to is already in the container.
 */
package co.syvelix.view.reward.activities

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Medium
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

/*
 *
 * item ui
 */
class RewardsActivityItemUiImpl(ui: AnkoContext<ViewGroup>) : RewardsActivityItemUi {

    override lateinit var container: ConstraintLayout
    override lateinit var iconIv: ImageView
    override lateinit var titleTv: TextView
    override lateinit var subtitleTv: TextView
    override lateinit var rewardsAmountTv: TextView

    /**
     * createView must run here because all five view properties are lateinit and would throw if
     * read first.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {

        /**
         * item container
         */
        ankoView({ _ConstraintLayout(it) }, 0) {
            container = this
            id = R.id.rewardsActivityItemContainer
            horizontalPadding = dip(16)
            // RecyclerView.LayoutParams because this container is the row root. The height comes
            // from a resource, so long text cannot make the row taller.
            layoutParams =
                RecyclerView.LayoutParams(
                    matchParent,
                    dimen(R.dimen.rewardsActivityItemHeight)
                )

            /**
             * rewards ic
             */
            iconIv = imageView {
                id = R.id.rewardsActivityItemImage
            }.lparams(
                dimen(R.dimen.rewardsActivityIconHeight),
                dimen(R.dimen.rewardsActivityIconHeight)
            )

            /**
             * rewards title
             */
            titleTv = ankoView(Body1Medium::textViewFactory, 0) {
                id = R.id.rewardsActivityItemTitleTv
                // One line with an end ellipsis keeps a long title inside the width left between
                // the icon and the amount.
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.lparams(matchConstraint, wrapContent)

            /**
             * rewards subtitle
             */
            subtitleTv = ankoView(Body1::textViewFactory, 0) {
                textColorResource = R.color.zipGreyMedium
                id = R.id.rewardsActivityItemSubtitleTv
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.lparams(matchConstraint, wrapContent)

            /**
             * rewards price/amount
             */
            rewardsAmountTv = ankoView(Body1::textViewFactory, 0) {
                id = R.id.rewardsActivityItemRewardTv
            }

            /**
             * set constraints
             */
            _ConstraintSet().run {
                // Cloning copies the current children into the set. Views added after this point
                // would not be in it.
                clone(container)

                iconIv.connect(
                    SideSideViewId(STARTS, parentId),
                    SideSideViewId(VERTICAL, parentId)
                )

                rewardsAmountTv.connect(
                    SideSideViewId(ENDS, parentId),
                    SideSideViewId(VERTICAL, parentId)
                )

                // The chain works on view ids, so the ids set in the blocks above must be present
                // and distinct.
                val chainViews = arrayOf(titleTv, subtitleTv)
                // A packed chain between parent top and bottom keeps title and subtitle together
                // as one block centred vertically. The null means no chain weights.
                chain(
                    chainViews.map { it.id }.toIntArray(),
                    SideViewId(TOP, parentId),
                    SideViewId(BOTTOM, parentId),
                    CHAIN_PACKED,
                    null
                )

                // Each text starts 16dp after the icon's end and ends at the amount's start, so
                // its matchConstraint width fills the gap between them.
                chainViews.forEach { view ->
                    view.connect(
                        SideSideViewMargin(SideSide(START, END), iconIv, view.dip(16)),
                        SideSideView(SideSide(END, START), rewardsAmountTv)
                    )
                }

                // A 4dp top margin on the subtitle separates it from the title inside the packed
                // block.
                setMargin(subtitleTv.id, TOP, dip(4))
                applyTo(container)
            }
        }
    }
}
