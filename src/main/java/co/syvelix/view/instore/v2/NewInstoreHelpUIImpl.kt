/*
 * Builds the in-store help screen in code with Anko. A full-screen constraint layout holds a close
 * button at its top end and a scroll view that fills the space below it. Inside the scroll view, a
 * looping Lottie animation sits above a title, a two-paragraph description and a vertical layout,
 * each chained below the previous one by a constraint set. createView assigns every lateinit view
 * property as it builds the tree, so none of them may be read before createView has run.
 */
package co.syvelix.view.instore.v2

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.verticalLayout

class NewInstoreHelpUIImpl : NewInstoreHelpUI<NewInstoreHelpFragment> {
    override lateinit var phoneIv: LottieAnimationView
    override lateinit var newLookTitle: TextView
    override lateinit var newLookDescText: TextView
    override lateinit var dismissText: TextView
    override lateinit var newLookExpListView: ExpandableListView
    /**
     * Not part of the interface; it is kept so the outer constraint set can anchor the scroll view
     * below the close button.
     */
    lateinit var infoNsv: NestedScrollView
    override lateinit var newLookLayout: LinearLayout

    override fun createView(ui: AnkoContext<NewInstoreHelpFragment>): View = with(ui) {
        constraintLayout {
            id = R.id.newLookHelpContent
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The colour is resolved from the theme attribute, so the screen follows the active
            // theme rather than a fixed colour.
            setBackgroundColorAttr(android.R.attr.colorBackground)
            dismissText = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Text) {
                id = R.id.dismissTv
                textColorResource = R.color.zipActiveBlue
                textResource = R.string.close
            }.lparams(width = matchConstraint, height = wrapContent) {
                // The top margin adds globalTopWindowInset to a 4dp gap so the button starts below
                // the inset area at the top of the window.
                topMargin = globalTopWindowInset + dip(4)
                marginEnd = dip(8)
            }
            infoNsv = nestedScrollView {
                id = R.id.newLookScrollView
                // Stretches the inner content to at least the viewport height when it is shorter
                // than the screen.
                isFillViewport = true
                constraintLayout {
                    phoneIv = customView<LottieAnimationView> {
                        id = R.id.newLookIv
                        // Loads the animation file from the app assets by name, loops it without
                        // end and starts playing as soon as the view is created.
                        setAnimation("newlook.json")
                        repeatCount = LottieDrawable.INFINITE
                        playAnimation()
                    }.lparams(width = dip(62), height = dip(112)) {
                        // With both horizontal sides tied to the parent, the bias places the view
                        // at 10% of the free width from the left. On a 360dp-wide parent the free
                        // width is 360 - 62 = 298dp, so the view sits about 30dp in.
                        horizontalBias = 0.1f
                    }
                    newLookTitle = ankoView({ Title3Bold.textViewFactory(it) }, theme = 0) {
                        id = R.id.newLookTitleTextView
                        gravity = Gravity.START
                        setText(R.string.new_look_title)
                    }.lparams(width = matchConstraint, height = wrapContent) {
                        topMargin = dip(18)
                        marginStart = dip(24)
                        marginEnd = dip(24)
                    }
                    newLookDescText = ankoView({ Body1.textViewFactory(it) }, theme = 0) {
                        id = R.id.newLookDescTextView
                        // The two description strings are joined with a blank line between them,
                        // giving one text view with two paragraphs.
                        text = "${context.getString(R.string.new_look_desc)}\n\n" +
                                context.getString(R.string.new_look_desc_1)
                    }.lparams(width = matchParent, height = wrapContent) {
                        marginStart = dip(24)
                        marginEnd = dip(24)
                        topMargin = dip(16)
                    }
                    // Created here with no children; only its position in the column is set.
                    newLookLayout = verticalLayout {
                        id = R.id.newLookLayout
                    }.lparams(width = matchParent, height = wrapContent) {
                        marginStart = dip(24)
                        marginEnd = dip(24)
                        topMargin = dip(16)
                    }
                    // Each view's top is tied to the bottom of the one before it, giving the order
                    // animation, title, description, layout. Without these links, all four views
                    // would stack at the top of the parent.
                    applyConstraintSet {
                        phoneIv {
                            connect(
                                HORIZONTAL of parentId,
                                TOPS of parentId
                            )
                        }
                        newLookTitle {
                            connect(
                                STARTS of parentId,
                                ENDS of parentId,
                                TOP to BOTTOM of phoneIv
                            )
                        }
                        newLookDescText {
                            connect(
                                HORIZONTAL of parentId,
                                TOP to BOTTOM of newLookTitle
                            )
                        }
                        newLookLayout {
                            connect(
                                HORIZONTAL of parentId,
                                TOP to BOTTOM of newLookDescText
                            )
                        }
                    }
                }
            }.lparams(width = matchConstraint, height = matchConstraint)
            // The scroll view's height is a match-constraint value between the button's bottom and
            // the parent's bottom, so it takes all remaining height and scrolls its content within
            // it.
            applyConstraintSet {
                dismissText {
                    connect(
                        ENDS of parentId,
                        TOPS of parentId
                    )
                }
                infoNsv {
                    connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of dismissText,
                        BOTTOMS of parentId
                    )
                }
            }
        }
    }
}
