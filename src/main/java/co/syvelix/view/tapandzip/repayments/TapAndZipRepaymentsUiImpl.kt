/*
 * Builds a full-screen ConstraintLayout with Anko: a toolbar, an optional picture, a title and
 * body text stacked bottom-up above a continue button, and a white loading mask, a Lottie spinner
 * and an empty-state view layered over them. createView must run first because it assigns every
 * lateinit view, and setupViewState only switches visibility among those views for each ViewState.
 * The section helpers run before applyConstraintSet, which needs the views they create. The
 * picture is added first so later siblings draw over it where they overlap.
 */
package co.syvelix.view.tapandzip.repayments

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.syvelix.R
import co.syvelix.util.backgroundColorAttr
import co.syvelix.util.enableTransitionTypes
import co.syvelix.util.isSmallScreenSize
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.topPadding

class TapAndZipRepaymentsUiImpl : TapAndZipRepaymentsFragmentUi {
    override lateinit var container: ConstraintLayout
    override lateinit var loadingMaskView: View
    override lateinit var loadingIndicator: LottieAnimationView
    override lateinit var toolbar: MaterialToolbar
    override lateinit var continueBtn: MaterialButton

    override lateinit var bodyTv: TextView
    override lateinit var backgroundIv: ImageView
    override lateinit var titleTv: TextView
    override lateinit var emptyStateViewUI: EmptyStateViewUI

    override fun createView(ui: AnkoContext<TapAndZipRepaymentsFragment>): View = with(ui) {
        constraintLayout {
            container = this
            id = R.id.tapAndZipTermsAndConditions
            backgroundColorAttr = android.R.attr.colorBackground

            // Raises this whole screen above its siblings in the parent. Inside it, z = 1111f puts
            // the mask, spinner and empty state in front of the content views and the toolbar,
            // which keep the default z.
            z = 1111f

            createImagesSection()
            createBottomSection()
            createTextSection()

            // Turns on animation for views that become visible and for siblings that shift as they
            // do. This covers the mask, spinner and empty state being shown by setupViewState.
            layoutTransition = LayoutTransition().apply {
                enableTransitionTypes(
                    LayoutTransition.APPEARING,
                    LayoutTransition.CHANGE_APPEARING
                )
            }

            // Covers the content and swallows touches while it is shown
            loadingMaskView = frameLayout {
                id = R.id.tapAndZipTermsAndConditionsMask
                backgroundColor = ContextCompat.getColor(context, R.color.white)
                // Because it is clickable, it consumes touches that would otherwise reach the
                // button beneath it.
                isClickable = true
                z = 1111f
            }.lparams {
                width = matchParent
                height = matchParent
            }

            loadingIndicator = customView<LottieAnimationView> {
                id = R.id.loadingIndicatorAnimation
                setAnimation(R.raw.lottie_loading_indicator)
                // Loops with no end. setupViewState starts it on LOADING and only hides it in the
                // other states.
                repeatCount = ValueAnimator.INFINITE
                z = 1111f
            }.lparams(width = context.dimen(R.dimen.lottie_loader_size), height = context.dimen(R.dimen.lottie_loader_size))

            toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar) {
                id = R.id.toolbar
                // Uses a shape drawable with a 4dp elevation overlay but a transparent fill, so
                // the toolbar shows the screen background. The elevation below is 0 × density = 0,
                // so it casts no shadow.
                background = MaterialShapeDrawable.createWithElevationOverlay(
                    context,
                    4f * resources.displayMetrics.density
                ).also { shapeDrawable ->
                    shapeDrawable.fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
                }
                elevation = 0f * resources.displayMetrics.density
                visibility = View.VISIBLE
                // Pads the toolbar by the top window inset so its content clears the status bar.
                topPadding = globalTopWindowInset
            }.lparams {
                width = matchConstraint
                height = wrapContent
            }

            // The delegate attaches the empty-state views to container. It has no entry in the
            // constraint set below. It starts INVISIBLE and becomes visible only in ERROR_STATE.
            emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(container)).apply {
                actionButton.visibility = View.VISIBLE

                emptyStateViewContainer.apply {
                    backgroundColorAttr = android.R.attr.colorBackground
                    visibility = View.INVISIBLE
                    z = 1111f
                }

                z = 1111f
            }

            applyConstraintSet {
                connect(
                    toolbar,
                    TOPS of parentId,
                    HORIZONTAL of parentId
                )

                // Constraining all four sides to the parent centres the fixed-size spinner.
                connect(
                    loadingIndicator,
                    ALL of parentId
                )

                // The button is the anchor of the stack: body is 32dp above it, title 8dp above
                // body, and the picture 16dp above body.
                connect(
                    continueBtn,
                    BOTTOMS of parentId margin dip(24),
                    HORIZONTAL of parentId margin dip(16)
                )

                connect(
                    bodyTv,
                    BOTTOM to TOP of continueBtn margin dip(32),
                    HORIZONTAL of parentId margin dip(16)
                )

                connect(
                    titleTv,
                    BOTTOM to TOP of bodyTv margin dip(8),
                    HORIZONTAL of parentId margin dip(16)
                )

                // Both the picture and the title hang from the body's top edge, so they can
                // overlap. The title is added later, so it draws over the picture.
                connect(
                    backgroundIv,
                    BOTTOM to TOP of bodyTv margin dip(16),
                    HORIZONTAL of parentId
                )
            }
        }
    }

    private fun _ConstraintLayout.createBottomSection() {
        continueBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Filled) {
            id = R.id.tapAndZipTermsAndConditionsContinueButton
            text = context.getString(R.string.tap_and_zip_terms_and_conditions_button_text)
        }.lparams {
            width = matchConstraint
            height = wrapContent
        }
    }

    private fun _ConstraintLayout.createTextSection() {
        // A theme of 0 applies no extra theme, so the styling comes from the Title2Bold factory.
        titleTv = ankoView({ Title2Bold.textViewFactory(it) }, 0) {
            id = R.id.tapAndZipTermsAndConditionsTitleTv
            text = context.getString(R.string.tap_and_zip_terms_and_conditions_title)
        }.lparams {
            width = matchConstraint
            height = wrapContent
        }

        // No text is set here, so the body is empty until something else fills it.
        bodyTv = ankoView({ Body1.textViewFactory(it) }, 0) {
            id = R.id.tapAndZipTermsAndConditionsCopyTv
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }.lparams {
            width = matchConstraint
            height = wrapContent
        }
    }

    private fun _ConstraintLayout.createImagesSection() {
        backgroundIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
            id = R.id.tapAndZipBackgroundImageIv
            scaleType = ImageView.ScaleType.FIT_CENTER

            // The image is left out on small screens to leave room for the text
            visibility = if (context.isSmallScreenSize()) {
                View.GONE
            } else View.VISIBLE
        }.lparams {
            width = matchConstraint
            height = matchConstraint
            // "H" means the height is derived from the constrained width. A width of 1080px gives
            // 1080 × 490 / 578 ≈ 916px.
            dimensionRatio = "H,578:490"
        }
    }

    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                // The toolbar is hidden rather than removed, so it keeps its space. The button's
                // visibility is left unchanged, but the mask covers and blocks it.
                toolbar.visibility = View.INVISIBLE
                loadingMaskView.visibility = View.VISIBLE
                loadingIndicator.visibility = View.VISIBLE

                loadingIndicator.playAnimation()
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }

            ViewState.CONTENT -> {
                loadingIndicator.visibility = View.GONE
                toolbar.visibility = View.VISIBLE
                // The spinner is hidden but not stopped here.
                loadingMaskView.visibility = View.GONE
                continueBtn.visibility = View.VISIBLE
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
            }

            ViewState.ERROR_STATE -> {
                loadingIndicator.visibility = View.GONE
                // The mask stays up behind the empty state, which is added later at the same z and
                // so draws on top. The button is GONE, so only the empty state's action button can
                // be used.
                loadingMaskView.visibility = View.VISIBLE

                continueBtn.visibility = View.GONE
                toolbar.visibility = View.INVISIBLE
                emptyStateViewUI.emptyStateViewContainer.visibility = View.VISIBLE
            }

            else -> Unit
        }
    }
}
