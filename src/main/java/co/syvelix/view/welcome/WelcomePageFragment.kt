/*
 * Builds one onboarding welcome page in code with Anko: an image above a horizontal guideline at
 * 70% of the height, with a title and message stacked below it. The page's resource ids and
 * tracking label are set through newInstance and read back in onCreateView. Constraints are
 * applied by cloning the added children into a constraint set, editing it, and applying it back to
 * the container.
 */
package co.syvelix.view.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import co.syvelix.R
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title3
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.UI

class WelcomePageFragment : AbstractFragment() {
    /**
     * Set per page by newInstance, unlike the three fixed tracking names below.
     */
    override var trackingLabelName: String by FragmentArgumentDelegate()

    override val isBeforePincode: Boolean = true

    override val trackingFunnelName: String = "onboarding"

    override val trackingPageName: String = "welcome"

    /**
     * Drawable id for the hero image; like titleRes and messageRes, it is read in onCreateView, so
     * it has to be set before the view is built.
     */
    var imageRes: Int by FragmentArgumentDelegate()

    var titleRes: Int by FragmentArgumentDelegate()

    var messageRes: Int by FragmentArgumentDelegate()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return UI {
            ankoView({ _ConstraintLayout(it) }, R.style.ThemeOverlay_Dark) {
                id = R.id.welcomePageContainer
                // Width matchConstraint lets the start and end constraints decide the width, so
                // the image fills the space between the 24dp margins.
                val heroIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.welcomePageIv
                    setImageResource(imageRes)
                }.lparams(matchConstraint, wrapContent)
                // -2 is WRAP_CONTENT; a horizontal guideline at 0.7 sits 70% down the container,
                // for example 700px on a 1000px container, dividing the image area from the text
                // area.
                val guideline = ankoView({ Guideline(it) }, 0) {
                    id = R.id.welcomePageGuideline
                }.lparams(-2, -2) {
                    orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                    guidePercent = 0.7f
                }
                val titleTv = ankoView({ Title3.textViewFactory(it) }, 0) {
                    id = R.id.welcomePageTitleTv
                    setText(titleRes)
                }.lparams(matchConstraint, wrapContent)
                val messageTv = ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                    id = R.id.welcomePageMessageTv
                    setText(messageRes)
                }.lparams(matchConstraint, wrapContent)
                // The clone has to come after the children are added so their ids and params are
                // captured; applyTo then replaces their layout params with these constraints.
                val set = _ConstraintSet()
                set.clone(this)
                with(set) {
                    // The image runs from the parent top to the guideline, which is the top 700px
                    // in the 1000px example.
                    heroIv.connect(
                        TOPS of parentId,
                        BOTTOM to TOP of guideline,
                        HORIZONTAL of parentId margin dip(24)
                    )
                    // Title and message are packed together between the guideline and the bottom
                    chain(
                        arrayOf(titleTv, messageTv).map { it.id }.toIntArray(),
                        TOP of guideline,
                        BOTTOM of parentId,
                        CHAIN_PACKED,
                        null
                    )
                    // The title is constrained at its start and end, so long text wraps within the
                    // margins.
                    titleTv.connect(
                        STARTS of parentId margin dip(24),
                        ENDS of parentId margin dip(24)
                    )
                    // The message gets a wider 36dp end margin than the title's 24dp, plus a 10dp
                    // gap above it inside the packed chain.
                    setMargin(
                        messageTv.connect(
                            STARTS of parentId margin dip(24),
                            ENDS of parentId margin dip(36)
                        ).id,
                        TOP,
                        dip(10)
                    )
                }
                set.applyTo(this)
            }
        }.view
    }

    companion object {
        fun newInstance(
            imageRes: Int,
            titleRes: Int,
            messageRes: Int,
            trackingLabelName: String
        ): WelcomePageFragment {
            // Sets all four delegated properties on a new instance before returning it.
            return WelcomePageFragment().apply {
                this.imageRes = imageRes
                this.titleRes = titleRes
                this.messageRes = messageRes
                this.trackingLabelName = trackingLabelName
            }
        }
    }
}
