/*
 * Builds the in-store purchase confirmation dialog in code with Anko and a ConstraintLayout.
 * createView adds every child view, keeps references to the interactive and status views in the
 * interface's lateinit properties, and then positions them with a ConstraintSet. Those properties
 * are only usable after createView has run, so callers must build the view before touching them.
 * The loading animation and the failure icon start hidden, and they share the area below the
 * interest-free text with the confirm button, so callers switch between these states by changing
 * visibility.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.airbnb.lottie.LottieAnimationView

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource

/**
 * Supplies the layout for ConfirmPurchaseDialogFragment and exposes its key views through the
 * ConfirmPurchaseUI interface.
 */
class ConfirmPurchaseUIImpl: ConfirmPurchaseUI<ConfirmPurchaseDialogFragment> {
    override lateinit var confirmBtn: Button
    override lateinit var cancelButton: TextView
    override lateinit var paymentFailedIv: ImageView
    override lateinit var loadingSuccessIv: LottieAnimationView
    override lateinit var confirmPurchaseText: TextView
    override lateinit var interestFreeText: TextView
    override lateinit var processText: TextView
    /**
     * Returns the root ConstraintLayout. Views are created inside with(ui) so that Anko attaches
     * them to the fragment's context.
     */
    override fun createView(ui: AnkoContext<ConfirmPurchaseDialogFragment>): View{
        with(ui){
            return constraintLayout{
                id = R.id.instoreHelpDialogContent
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                // The qualified this@ConfirmPurchaseUIImpl makes the assignment go to the
                // interface property rather than to anything the layout builder has in scope.
                this@ConfirmPurchaseUIImpl.cancelButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                    id = R.id.cancelButton
                    textColorResource = R.color.zipActiveBlue
                    setText(R.string.cancel)
                }.lparams (width = wrapContent)

                val logoImageView = imageView{
                    id = R.id.zipLogoCircleimageView
                    imageResource = R.drawable.zip_logo_circle
                }.lparams (width = dip(48), height = dip(48)){
                    topMargin = dip(24)
                    marginStart = dip(24)
                }
                // A theme of 0 makes ankoView use the factory's text view with the surrounding
                // context theme unchanged.
                this@ConfirmPurchaseUIImpl.confirmPurchaseText = ankoView({ Title2Bold.textViewFactory(it) }, 0){
                    id = R.id.confirmPurchaseTextView
                    gravity = Gravity.START
                    textSize = 32f
                }.lparams(width = matchConstraint){
                    marginStart = dip(24)
                    marginEnd = dip(24)
                    topMargin = dip(32)
                }
                this@ConfirmPurchaseUIImpl.interestFreeText = ankoView({ Body1.textViewFactory(it) }, 0){
                    id = R.id.interestFreeTextView
                    textSize = 15f
                }.lparams(width = matchParent, height = wrapContent){
                    marginStart = dip(24)
                    marginEnd = dip(24)
                    topMargin = dip(16)
                }

                this@ConfirmPurchaseUIImpl.confirmBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Filled) {
                    id = R.id.confirmPurchaseButton
                    elevation = 0f
                    setText(R.string.confirm_purchase_bt)
                }.lparams (width = matchParent, height = wrapContent)

                // Plays the loadingandtick.json asset once, since looping is off. It stays GONE
                // until a caller shows it.
                this@ConfirmPurchaseUIImpl.loadingSuccessIv = customView<LottieAnimationView>{
                    visibility = View.GONE
                    id = R.id.loadingSuccessIv
                    setAnimation("loadingandtick.json")
                    loop(false)

                }.lparams (width = dip(50), height = dip(50))

                this@ConfirmPurchaseUIImpl.paymentFailedIv = imageView{
                    visibility = View.GONE
                    id = R.id.paymentFailedIv
                    imageResource = R.drawable.ic_failed
                }.lparams(width = wrapContent, height = wrapContent){
                    bottomMargin = dip(48)
                }

                this@ConfirmPurchaseUIImpl.processText = ankoView({ Body2.textViewFactory(it) }, 0){
                    id = R.id.processText
                    textColorResource = R.color.zipLightGrey
                }.lparams(width = wrapContent, height = wrapContent)


                // The set is cloned only after all children exist, because clone copies the
                // parameters of the views currently in the layout. Connections made before this
                // point would have no views to refer to.
                val set = _ConstraintSet()
                set.clone(this)
                with(set) {
                    // Aligns the cancel button to the parent's end and centres it vertically on
                    // the logo.
                    cancelButton.connect(
                        ENDS of parentId,
                        VERTICAL of logoImageView)

                    logoImageView.connect(
                        STARTS of parentId,
                        TOPS of parentId)


                    confirmPurchaseText.connect(
                        STARTS of parentId,
                        ENDS of parentId,
                        TOP to BOTTOM of logoImageView)


                    interestFreeText.connect(
                        STARTS of parentId,
                        ENDS of parentId,
                        TOP to BOTTOM of confirmPurchaseText)



                    // The button sits between the interest-free text (32dp gap) and the parent
                    // bottom (42dp gap). A vertical bias of 0.9 puts 90% of any spare height above
                    // the button, pushing it toward the bottom.
                    setVerticalBias(confirmBtn.connect(
                        HORIZONTAL of parentId with dip(24),
                        TOP to BOTTOM of interestFreeText with dip(32),
                        BOTTOMS of parentId with dip(42)).id, 0.9f)


                    BOTTOMS of parentId with dip(40)

                    // Placed in the same vertical band as the confirm button, with 32dp above it
                    // and 48dp below it.
                    loadingSuccessIv.connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of interestFreeText with dip(32),
                        BOTTOMS of parentId with dip(48))

                    paymentFailedIv.connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of interestFreeText,
                        BOTTOMS of parentId)

                    // The status text hangs 12dp under the animation, so it moves whenever the
                    // animation is repositioned.
                    processText.connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of loadingSuccessIv with dip(12))
                }


                // Writes the constraints back onto the children. Without this step, none of the
                // connections above affect the layout.
                set.applyTo(this)

            }
        }
    }

}
