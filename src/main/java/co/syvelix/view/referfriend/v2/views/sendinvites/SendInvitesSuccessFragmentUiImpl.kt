/*
 * Builds the referral invite success screen in code with the Anko DSL: a scroll view fills its
 * parent and holds a ConstraintLayout with an icon, a confetti animation over the icon, a title,
 * body text, a done button and an empty-state view. Each created view is stored in a lateinit
 * property, so those properties can only be read after createView has run. All positions are set
 * in one constraint set at the end, which relies on every view already having an id.
 */
package co.syvelix.view.referfriend.v2.views.sendinvites

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.setEndPadding
import co.syvelix.util.setStartPadding
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.nestedScrollView

internal class SendInvitesSuccessFragmentUiImpl : SendInvitesSuccessFragmentUi {
  override lateinit var container: View
  override lateinit var titleTv: TextView
  override lateinit var bodyTv: TextView
  override lateinit var confettiAnimationView: LottieAnimationView
  override lateinit var graphicIconIv: ImageView
  override lateinit var doneButton: MaterialButton
  override lateinit var emptyStateViewUI: EmptyStateViewUI

  private lateinit var horizontalGuideline: Guideline

  override fun createView(ui: AnkoContext<SendInvitesSuccessFragment>): View = with(ui) {
    nestedScrollView {
      id = R.id.referralSuccessScreenFragment
      layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
      // Filling the viewport stretches the ConstraintLayout to the scroll view's height, so the
      // parent-relative constraints and the 0.5 guideline resolve against the screen height rather
      // than the content height.
      isFillViewport = true
      container = this
      z = 1111f

      constraintLayout {
        id = R.id.giftcardSuccessFragment
        background = ColorDrawable(colorAttr(R.attr.colorSurface))

        // Horizontal guideline at half height; the body text is anchored to it
        val guidelineId = View.generateViewId()
        // The guideline has no resource id, so one is generated here; the constraint set refers to
        // views by id.
        horizontalGuideline = ankoView({ Guideline(it) }, theme = 0) {
          id = guidelineId
        }.lparams(width = wrapContent, height = wrapContent) {
          orientation = ConstraintLayout.LayoutParams.HORIZONTAL
          guidePercent = 0.5f
        }

        graphicIconIv = imageView {
          id = R.id.referralSuccessImageIcon
        }.lparams(width = dip(64), height = dip(64))

        // The animation starts playing while its visibility is GONE, so it stays hidden until that
        // visibility is changed.
        confettiAnimationView = customView<LottieAnimationView> {
          id = R.id.referralConfettiAnimationView
          setAnimation("confetti.json")
          visibility = View.GONE
          playAnimation()
        }.lparams(width = dip(256), height = dip(256))

        titleTv = ankoView(Title2Bold::textViewFactory, theme = 0) {
          id = R.id.referralSuccessTitleTV
          gravity = Gravity.CENTER
        }.lparams(width = matchConstraint, height = wrapContent)

        bodyTv = ankoView(Body1::textViewFactory, theme = 0) {
          id = R.id.referralSuccessBodyTextTV
          gravity = Gravity.CENTER
        }

        doneButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Text_InStoreDialog) {
          id = R.id.giftcardSuccessDoneBtn
        }

        emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this))

        applyConstraintSet {
          // The icon is chained above the title, and a vertical bias of 1 pushes it down toward
          // the title, so any spare space goes above it.
          graphicIconIv.connect(BOTTOM to TOP of titleTv)
          graphicIconIv.connect(HORIZONTAL of parentId)
          graphicIconIv.connect(TOPS of parentId)
          setVerticalBias(graphicIconIv.id, 1f)
          setMargin(graphicIconIv.id, TOP, dip(32))
          setMargin(graphicIconIv.id, BOTTOM, dip(32))

          doneButton.connect(HORIZONTAL of parentId)
          // The button is tied to both the body text and the parent bottom; a bias of 1 keeps it
          // 24dp above the bottom edge, however much space lies below the body.
          doneButton.connect(BOTTOMS of parentId)
          doneButton.connect(TOP to BOTTOM of bodyTv)
          setMargin(doneButton.id, BOTTOM, dip(24))
          setVerticalBias(doneButton.id, 1f)

          // Matching all four edges of the icon centres the 256dp confetti over the 64dp icon.
          confettiAnimationView.connect(STARTS of graphicIconIv)
          confettiAnimationView.connect(ENDS of graphicIconIv)
          confettiAnimationView.connect(TOPS of graphicIconIv)
          confettiAnimationView.connect(BOTTOMS of graphicIconIv)

          // The title sits 8dp above the body and takes the parent width less 24dp on each side.
          titleTv.connect(BOTTOM to TOP of bodyTv)
          titleTv.connect(HORIZONTAL of parentId margin dip(24))
          setMargin(titleTv.id, BOTTOM, dip(8))

          bodyTv.connect(STARTS of parentId)
          bodyTv.connect(ENDS of parentId)
          // Aligning the body's bottom to the guideline makes the text end at half height, with
          // the title and icon stacked above it.
          bodyTv.connect(BOTTOMS of horizontalGuideline)
          setMargin(bodyTv.id, TOP, dip(42))
          // The body's side insets come from 24dp padding inside the view, while the title's come
          // from constraint margins.
          bodyTv.setStartPadding(dip(24))
          bodyTv.setEndPadding(dip(24))

          // The empty-state container is constrained to every parent edge, so it covers the whole
          // screen.
          emptyStateViewUI.emptyStateViewContainer.connect(ALL of parentId)
        }
      }
    }
  }
}
