/*
 * Builds a full-screen success view in code with Anko: a constraint layout holding an icon, a
 * looping-free confetti animation laid over it, a title, a subtitle and a button. createView
 * creates each child, stores it in the matching lateinit property so the fragment can reach it,
 * and then applies one constraint set that positions all of them together. Every property stays
 * unset until createView has run, and reading one before that throws
 * UninitializedPropertyAccessException.
 */
package co.syvelix.view.reward.redeem

import android.animation.LayoutTransition
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColorResource

class RewardsRedeemSuccessFragmentUiImpl : RewardsRedeemSuccessFragmentUi {

    override lateinit var container: ConstraintLayout
    override lateinit var successIv: ImageView
    override lateinit var confettiAnimationIv: LottieAnimationView
    override lateinit var titleTv: TextView
    override lateinit var subtitleTv: TextView
    override lateinit var doneBtn: MaterialButton

    /**
     * Runs inside the AnkoContext, so the root constraintLayout becomes the view returned to the
     * fragment and each child DSL call adds to that root.
     */
    override fun createView(ui: AnkoContext<RewardsRedeemSuccessFragment>) =
        with(ui) {
            constraintLayout {
                id = R.id.cashbackRedeemSuccessContainer
                // The root is kept as well as returned, so the fragment can reach it through the
                // interface property.
                container = this
                setBackgroundColorAttr(android.R.attr.colorBackground)
                // A default LayoutTransition animates children as they are added, removed or
                // change visibility, instead of switching instantly.
                layoutTransition = LayoutTransition()
                // A high z makes this layout draw above sibling views with lower elevation in the
                // same parent.
                z = 1111f

                successIv = imageView {
                    id = R.id.successIv
                    setImageResource(R.drawable.img_payment_success)
                }.lparams(width = dip(64), height = dip(64))

                // Animation starts as soon as the view is built, with no listener, so it plays
                // once per creation.
                confettiAnimationIv = customView<LottieAnimationView> {
                    id = R.id.confettiAnimationIv
                    setAnimation("confetti.json")
                    playAnimation()
                }.lparams(width = wrapContent, height = wrapContent)

                titleTv = ankoView({ ctx -> Title2Bold.textViewFactory(ctx) }, 0) {
                    id = R.id.cashbackRedeemSuccessTitle
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }.lparams(width = matchConstraint, height = wrapContent)

                // The subtitle text is fixed here, while the title gets no text in this method.
                val subtitleText = context.getString(R.string.cashback_redeem_success_subtitle)
                subtitleTv = ankoView({ ctx -> Body2.textViewFactory(ctx) }, 0) {
                    id = R.id.cashbackRedeemSuccessSubtitle
                    textColorResource = R.color.zipAddress
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    text = subtitleText
                }.lparams(width = matchConstraint, height = wrapContent)

                doneBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_InStoreDialog) {
                    setText(R.string.cashback_success_button_label)
                    id = R.id.cashbackRedeemSuccessButton
                }

                // Constraints are applied after all children exist, because each block refers to
                // views by their ids.
                applyConstraintSet {
                    successIv {
                        // On a 2x screen with an inset of 48, the top margin is 154 + 48 = 202
                        // pixels, which keeps the icon clear of the status bar.
                        connect(
                            TOPS of PARENT_ID margin dip(77) + globalTopWindowInset,
                            HORIZONTAL of PARENT_ID
                        )
                    }

                    confettiAnimationIv {
                        // Tied to all four sides of the 64dp icon, the wrap-content animation is
                        // centred over it and may spill beyond it.
                        connect(ALL of successIv)
                    }

                    titleTv {
                        // A 64dp side margin on a match-constraint width narrows the title to the
                        // screen width minus 128dp.
                        connect(
                            TOP to BOTTOM of successIv margin dip(32),
                            HORIZONTAL of PARENT_ID margin dip(64)
                        )
                    }

                    subtitleTv {
                        connect(
                            TOP to BOTTOM of titleTv margin dip(24),
                            HORIZONTAL of PARENT_ID
                        )
                    }

                    doneBtn {
                        // The button is pinned 42dp above the bottom, independent of the text
                        // stack above it.
                        connect(
                            BOTTOMS of PARENT_ID margin dip(42),
                            HORIZONTAL of PARENT_ID
                        )
                    }
                }
            }
        }
}
