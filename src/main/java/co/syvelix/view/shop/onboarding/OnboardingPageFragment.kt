/*
 * Builds one onboarding page in code: an image on top, then a title and a subtitle, inside a
 * ConstraintLayout. newInstance copies an OnboardingItemModel into argument-delegated properties,
 * and onCreateView reads them, so create pages through newInstance. A horizontal guideline, placed
 * at a height percent that depends on screen size, splits the image area from the text. fullWidth
 * switches the image between spanning the width and fitting above that guideline.
 */
package co.syvelix.view.shop.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.isSmallScreenSize
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.theme.Title3Bold
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.UI

class OnboardingPageFragment : AbstractFragment() {

    override val shouldTrackPageViews = false

    var titleText: String by FragmentArgumentDelegate()

    /**
     * A page without a subtitle keeps an empty one, as the arguments hold no null.
     */
    var subtitleText: String by FragmentArgumentDelegate()

    /**
     * Drawable resource for the image; onCreateView resolves it in the current context, so it must
     * name a drawable that exists there.
     */
    var imageRes: Int by FragmentArgumentDelegate()

    // forces the image and layout to render at max width
    var fullWidth: Boolean by FragmentArgumentDelegate()

    override val shouldHideBottomBar = true

    companion object {
        fun newInstance(model: OnboardingItemModel): OnboardingPageFragment {
            val fragment = OnboardingPageFragment()
            with(fragment) {
                titleText = model.title
                // A null subtitle becomes an empty string, so the subtitle view is still created
                // and laid out below the title, just blank.
                subtitleText = model.subtitle ?: ""
                imageRes = model.imageRes
                fullWidth = model.fullWidth
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = UI {
        constraintLayout {
            id = R.id.shopsOnboardingPageContainer
            layoutParams = RecyclerView.LayoutParams(matchParent, matchParent)

            // Fraction of the page height where the text begins. On a 640dp tall page the
            // guideline sits at 384dp on small screens and at 416dp otherwise, which leaves small
            // screens more room for text.
            val textGuidePercent = if (ctx.isSmallScreenSize()) 0.6f else 0.65f

            val drawable = AppCompatResources.getDrawable(context, imageRes)!!
            val image = imageView {
                id = R.id.shopsOnboardingPageImage
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageDrawable(drawable)
            }.lparams {
                width = matchConstraint
                height = matchConstraint
                // 'H' derives the height from the width at 375:314, so a 360dp wide image is about
                // 301dp tall. 'W' derives the width from the available height instead, so a boxed
                // image on a small screen shrinks to fit above the guideline.
                dimensionRatio =
                        if (ctx.isSmallScreenSize() && !fullWidth) "W,375:314"
                        else "H,375:314"
            }
            // The branches differ only in text style; small screens use the smaller Title3Bold.
            val title = if (ctx.isSmallScreenSize()) {
                ankoView({ Title3Bold.textViewFactory(it) }, 0) {
                    id = R.id.shopsOnboardingPageTitle
                    textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    text = titleText
                }.lparams {
                    width = matchConstraint
                }
            } else {
                ankoView({ Title2Bold.textViewFactory(it) }, 0) {
                    id = R.id.shopsOnboardingPageTitle
                    textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    text = titleText
                }.lparams {
                    width = matchConstraint
                }
            }
            val subTitle = ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                id = R.id.shopsOnboardingPageSubTitle
                textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                text = subtitleText
            }.lparams { width = matchConstraint }

            val textEndGuideline = ankoView({ Guideline(it) }, 0) {
                // A generated id lets the constraint set reference the guideline.
                id = View.generateViewId()
            }.lparams {
                orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                guidePercent = textGuidePercent
            }

            applyConstraintSet {
                // Full width pins only the top and sides, with no side margin, so the ratio alone
                // sets the height and the guideline does not bound it.
                if (fullWidth) {
                    connect(
                        image,
                        TOPS of parentId margin globalTopWindowInset + dip(16),
                        HORIZONTAL of parentId
                    )
                } else {
                    // Boxed, the image lies between the top inset plus 16dp and 16dp above the
                    // guideline, with 16dp side margins.
                    connect(
                        image,
                        BOTTOM to TOP of textEndGuideline margin dip(16),
                        TOPS of parentId margin globalTopWindowInset + dip(16),
                        HORIZONTAL of parentId margin dip(16)
                    )
                }

                connect(title, TOPS of textEndGuideline margin dip(4))

                connect(
                    subTitle,
                    TOP to BOTTOM of title margin dip(16),
                    BOTTOMS of parentId
                )
                // A bias of 0 keeps the subtitle directly under the title instead of centring it
                // in the space down to the parent's bottom.
                setVerticalBias(subTitle.id, 0f)

                // With matchConstraint widths, both text views fill the span between these 16dp
                // margins and wrap their text.
                setOf(title, subTitle).forEach {
                    connect(it, HORIZONTAL of parentId margin dip(16))
                }
            }
        }
    }.view
}
