/*
 * Builds the header row of the rewards activity list in code: a full-width container of fixed
 * height holding one bold text view. The constructor calls createView so that both lateinit
 * properties are set before anyone reads them. Once the text view is added, one constraint set
 * places it.
 */
package co.syvelix.view.reward.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.R
import co.syvelix.view.common.theme.Title4Bold
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class RewardsActivityHeaderUiImpl(ui: AnkoContext<ViewGroup>) : RewardsActivityHeaderUi {

    override lateinit var container: ConstraintLayout
    override lateinit var headerTv: TextView

    /**
     * Must run in the constructor: reading container or headerTv before createView assigns them
     * throws UninitializedPropertyAccessException.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {

        /**
         * main container
         */
        ankoView({ _ConstraintLayout(it) }, 0) {

            container = this
            id = R.id.rewardsActivityItemHeaderContainer

            layoutParams =
                ConstraintLayout.LayoutParams(
                    matchParent,
                    dimen(R.dimen.rewardsActivityItemHeaderHeight)
                )

            /**
             * Header text
             */
            headerTv = ankoView(Title4Bold::textViewFactory, 0) {
                id = R.id.rewardsActivityItemHeaderTextView
            }.lparams(matchConstraint, wrapContent)

            /**
             * setting constraints
             */
            _ConstraintSet().run {
                // Cloned only after headerTv is added, so the set already knows its id; applyTo
                // then writes the set back onto the container.
                clone(container)
                // Centres the text vertically and pins both horizontal sides to the parent with
                // 16dp margins, so the matchConstraint width spans the header minus 32dp.
                headerTv.connect(
                    SideSideViewId(VERTICAL, parentId),
                    SideSideViewIdMargin(HORIZONTAL, parentId, dip(16))
                )

                applyTo(container)
            }
        }
    }
}
