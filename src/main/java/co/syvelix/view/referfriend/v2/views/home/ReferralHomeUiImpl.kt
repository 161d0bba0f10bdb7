/*
 * Builds the referral home screen in code with the Anko DSL and switches which parts are shown for
 * loading, content and error states. createView must run first: it assigns every lateinit view
 * field, and setupViewState only toggles those fields. The root ConstraintLayout pins a toolbar to
 * the top, the terms text to the bottom, and the send-invites button above it. A scroll view fills
 * the space between the toolbar and the button. The loading animation and the empty-state view are
 * stretched over the whole root as overlays. Inside the scroll view, the title, progress bar,
 * amount earned, body text, invited-friends button and graphic are stacked top to bottom.
 */
package co.syvelix.view.referfriend.v2.views.home

import android.animation.LayoutTransition
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.isSmallScreenSize
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import co.syvelix.view.referfriend.v2.views.home.widget.IconGroupItemAdapter
import co.syvelix.view.referfriend.v2.views.home.widget.IconGroupOverlapDecoration

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable

import cz.alrenex.ankoconstraintlayout.START
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import kotlin.math.roundToInt

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.withAlpha

/**
 * Every view field is lateinit, so reading one before createView has assigned it throws
 * UninitializedPropertyAccessException.
 */
class ReferralHomeUiImpl : ReferralHomeUi {
    override lateinit var bodyTv: TextView
    override lateinit var titleTv: TextView
    override lateinit var invitedFriendsButtonContainer: ConstraintLayout
    override lateinit var invitedFriendsIconGroupRv: RecyclerView
    override lateinit var loadingIndicator: LottieAnimationView
    override lateinit var termsAndConditionsTv: TextView
    override lateinit var sendInvitesBtn: MaterialButton
    override lateinit var contentView: View
    override lateinit var toolbar: MaterialToolbar
    override lateinit var amountEarntTv: TextView
    override lateinit var amountEarntEmojiTv: TextView
    override lateinit var emptyStateViewUI: EmptyStateViewUI
    override lateinit var invitesProgressBar: ProgressBar

    /**
     * Returns the root ConstraintLayout and, while building it, assigns each overridden view field
     * so the fragment and setupViewState can reach the children later.
     */
    override fun createView(ui: AnkoContext<ReferralHomeFragment>): View =
        with(ui) {
            constraintLayout {
                id = R.id.referralHomeContainer

                setBackgroundColorAttr(android.R.attr.colorBackground)
                // The root fills a CoordinatorLayout parent in both directions.
                layoutParams = CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                // The shape drawable works out its elevation-overlay tint for 4dp. Its fill is
                // then replaced with colorBackground so the toolbar matches the screen background.
                toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, theme = R.style.WidgetOverlay_Zip_Toolbar) {
                    id = R.id.toolbar
                    background = MaterialShapeDrawable.createWithElevationOverlay(
                        context,
                        4 * context.resources.displayMetrics.density
                    ).apply {
                        fillColor = ColorStateList.valueOf(context.colorAttr(android.R.attr.colorBackground))
                    }
                    // Zero times the density is zero on every device, so the toolbar itself casts
                    // no shadow.
                    elevation = 0 * context.resources.displayMetrics.density
                    visibility = View.VISIBLE
                    // The top window inset is added as padding so the toolbar's contents sit below
                    // the system area.
                    topPadding = globalTopWindowInset
                }.lparams(width = matchConstraint, height = wrapContent)

                // Sized to match constraints on both axes, so it spans from the toolbar down to
                // the send button and scrolls when the inner content is taller.
                contentView = nestedScrollView {
                    id = R.id.referralContentContainer

                    constraintLayout {
                        id = R.id.referralInnerContentContainer
                        // Animates the inner children when their visibility changes, such as when
                        // the hidden progress bar or amount views are later shown.
                        layoutTransition = LayoutTransition()

                        titleTv = ankoView(Title2Bold::textViewFactory, theme = 0) {
                            id = R.id.referralHomeTitleTv

                            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                            gravity = START
                        }.lparams(width = matchConstraint)

                        // Progress is measured out of 1000, so a progress of 250 fills a quarter
                        // of the bar. The bar starts hidden.
                        horizontalProgressBar {
                            id = R.id.onboardingChecklistProgressBar
                            max = 1000
                            progress = 0
                            progressDrawable = context.getDrawable(R.drawable.referral_progress_bar)
                            isGone = true
                        }.lparams(width = matchConstraint, height = dip(18)).apply {
                            // Assigned after lparams so the field holds the progress bar itself.
                            invitesProgressBar = this
                        }

                        // Has no lparams call, so it keeps the default size given by the DSL. It
                        // starts hidden until content sets it.
                        amountEarntTv = ankoView(Headline::textViewFactory, theme = 0) {
                            isGone = true
                            id = R.id.referralHomeAmountEarntTv
                        }

                        amountEarntEmojiTv = ankoView(Headline::textViewFactory, theme = 0) {
                            isGone = true
                            id = R.id.referralHomeAmountEarntEmojiTv
                            text = "\uD83D\uDCB0"
                        }

                        bodyTv = ankoView(Body1::textViewFactory, theme = 0) {
                            id = R.id.referralHomeBodyTv
                            textColorResource = R.color.zipGreyMedium
                        }.lparams(matchConstraint)

                        // Kept as a local because it is only needed for the inner constraint set
                        // below.
                        val graphicIv = imageView {
                            id = R.id.referralHomeGraphicIv

                            // The graphic is shown only when isSmallScreenSize returns false.
                            isVisible = !context.isSmallScreenSize()

                            setImageResource(R.drawable.ic_refer_a_friend_home_graphic)
                        }

                        // A tappable row that starts hidden and holds an icon row, a label and a
                        // chevron.
                        invitedFriendsButtonContainer = constraintLayout {
                            id = R.id.referralInviteFriendsContainer
                            isClickable = true

                            val surfaceColor = colorAttr(R.attr.colorSurface)
                            val onSurfaceColor = colorAttr(R.attr.colorOnSurface)
                            // The highlight is onSurface with alpha set to 255 times
                            // alphaEmphasisHigh, rounded and clamped. For an attribute of 0.87 the
                            // alpha is 221.85, rounded to 222. A value of 1.2 gives 306, which is
                            // clamped to 255.
                            val highlightColor = ColorStateList.valueOf(
                                onSurfaceColor.withAlpha(
                                    (255 * context.attr(R.attr.alphaEmphasisHigh).float)
                                        .roundToInt()
                                        .coerceIn(0, 255)
                                )
                            )
                            // Reads the container's current elevation. On API 23 and up,
                            // View.foreground is available, so the ripple goes in the foreground
                            // over a shape background. Below that, the ripple is the background,
                            // with the old background or a plain surface-colored drawable as its
                            // content.
                            elevation.let { elevation ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // use MaterialShapeDrawable
                                    MaterialShapeDrawable.createWithElevationOverlay(context, elevation).apply {
                                        if (surfaceColor != colorAttr(R.attr.colorSurface)) {
                                            fillColor = ColorStateList.valueOf(surfaceColor)
                                        }
                                    }.also {
                                        // Set the shape drawable as the background and the highlight as the foreground.
                                        background = it
                                        foreground = RippleDrawable(highlightColor, null, null)
                                    }
                                } else {
                                    // wrap the existing background, or a ColorDrawable, in a ripple
                                    val existingSurfaceDrawable = (background ?: ColorDrawable(surfaceColor))

                                    RippleDrawable(highlightColor, existingSurfaceDrawable, null).also {
                                        background = it
                                    }
                                }
                            }

                            // Sets the container's background from a drawable resource.
                            // clipToOutline clips the children and the foreground to the outline
                            // taken from that background.
                            backgroundResource = R.drawable.referral_my_invites_button_bg
                            clipToOutline = true
                            isGone = true

                            // A horizontal icon row whose items overlap through the decoration
                            // given 8dp. suppressLayout(true) drops scroll calls and holds layout
                            // requests until it is unsuppressed.
                            recyclerView {
                                id = R.id.contactsGroupListView

                                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                                adapter = IconGroupItemAdapter()
                                addItemDecoration(IconGroupOverlapDecoration(dip(8)))
                                suppressLayout(true)
                            }.lparams(wrapContent, wrapContent).apply {
                                // Assigned after lparams so the field points at the RecyclerView
                                // and the constraint set below can use it.
                                invitedFriendsIconGroupRv = this
                            }

                            val invitedFriendsButtonTv = ankoView(Body1Medium::textViewFactory, theme = 0) {
                                id = R.id.invitedFriendsButtonTv
                                text = "My invited friends"
                            }

                            val chevronIv = imageView {
                                id = R.id.invitedFriendsButtonChevron
                                ImageViewCompat.setImageTintList(
                                    this,
                                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.zipLightGrey))
                                )
                                setImageResource(R.drawable.ic_chevron_right)
                            }

                            // All three children are centered vertically with 16dp margins, so the
                            // wrap-content row is the tallest child plus 32dp. The icons sit at
                            // the start, the label follows them, and the chevron sits at the end.
                            applyConstraintSet {
                                listOf(invitedFriendsIconGroupRv, invitedFriendsButtonTv, chevronIv).forEach {
                                    it.connect(VERTICAL of parentId margin it.dip(16))
                                }

                                invitedFriendsIconGroupRv.connect(
                                    STARTS of parentId margin dip(16)
                                )

                                invitedFriendsButtonTv.connect(
                                    START to END of invitedFriendsIconGroupRv margin dip(16)
                                )

                                chevronIv.connect(
                                    ENDS of parentId margin dip(16)
                                )
                            }
                        }.lparams(width = matchConstraint, height = wrapContent)

                        // The ConstraintLayout treats gone views as points and their own margins
                        // as zero. When the progress bar and amount text are hidden, the 40dp and
                        // 20dp margins collapse, and the body text sits 24dp below the title.
                        applyConstraintSet {
                            titleTv.connect(
                                TOPS of parentId margin dip(8),
                                HORIZONTAL of parentId margin dip(16)
                            )

                            invitesProgressBar.connect(
                                HORIZONTAL of parentId margin dip(16),
                                TOP to BOTTOM of titleTv margin dip(40)
                            )

                            amountEarntTv.connect(
                                STARTS of parentId margin dip(16),
                                TOP to BOTTOM of invitesProgressBar margin dip(20)
                            )

                            // Sits at the end edge and is centered vertically on the amount text,
                            // so both read as one line.
                            amountEarntEmojiTv.connect(
                                ENDS of parentId margin dip(16),
                                VERTICAL of amountEarntTv
                            )

                            bodyTv.connect(
                                TOP to BOTTOM of amountEarntTv margin dip(24),
                                STARTS of parentId margin dip(16),
                                ENDS of parentId margin dip(16)
                            )

                            invitedFriendsButtonContainer.connect(
                                HORIZONTAL of parentId margin dip(16),
                                TOP to BOTTOM of bodyTv margin dip(24)
                            )

                            // Start-aligned, 24dp below the invited-friends row. If the row is
                            // gone, its own top margin collapses, so this 24dp is measured from
                            // the body text's bottom.
                            graphicIv.connect(
                                STARTS of parentId margin dip(16),
                                TOP to BOTTOM of invitedFriendsButtonContainer margin dip(24)
                            )
                        }
                    }.apply {
                        // NestedScrollView is a FrameLayout, so its child needs FrameLayout
                        // params.
                        layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                    }
                }.lparams(width = matchConstraint, height = matchConstraint)

                // Sits below the scroll view, with its bottom constrained above the terms text.
                sendInvitesBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Filled) {
                    id = R.id.referralSendInvitesBtn
                    elevation = 0f
                    setText(R.string.refer_home_send_invite_btn)
                }.lparams(width = matchConstraint, height = wrapContent)

                termsAndConditionsTv = ankoView(Body1::textViewFactory, theme = 0) {
                    textColorResource = R.color.zipGreyMedium
                    id = R.id.referralTermsAndConditionsTv
                }

                // Set to loop forever. It is started only in the LOADING state of setupViewState.
                loadingIndicator = customView<LottieAnimationView> {
                    id = R.id.loadingIndicatorAnimation
                    setAnimation(R.raw.lottie_loading_indicator)
                    repeatCount = LottieDrawable.INFINITE
                }.lparams(
                    width = dimen(R.dimen.lottie_loader_size),
                    height = dimen(R.dimen.lottie_loader_size)
                )

                // The empty-state view is built directly into this root through a delegate
                // context. It starts INVISIBLE rather than gone, and its action button is made
                // visible up front.
                emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this)).apply {
                    actionButton.visibility = View.VISIBLE
                    emptyStateViewContainer.apply {
                        setBackgroundColorAttr(android.R.attr.colorBackground)
                        visibility = View.INVISIBLE
                    }
                }

                applyConstraintSet {
                    toolbar.connect(
                        TOPS of parentId,
                        HORIZONTAL of parentId
                    )

                    // The terms text sits 44dp above the root's bottom, and the button is 24dp
                    // above the terms text, so both stay pinned however long the content is.
                    sendInvitesBtn.connect(
                        BOTTOM to TOP of termsAndConditionsTv margin dip(24),
                        HORIZONTAL of parentId margin dip(24)
                    )

                    termsAndConditionsTv.connect(
                        HORIZONTAL of parentId,
                        BOTTOMS of parentId margin dip(44)
                    )

                    // Stretches from the toolbar's bottom to 8dp above the send button, so the
                    // scrollable area takes whatever height is left.
                    contentView.connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of toolbar,
                        BOTTOM to TOP of sendInvitesBtn margin dip(8)
                    )

                    // The loading indicator and the empty-state container are each constrained to
                    // all four edges of the root. The indicator keeps its fixed size and is
                    // centered; the container covers the screen.
                    loadingIndicator.connect(ALL of parentId)

                    emptyStateViewUI.emptyStateViewContainer.connect(ALL of parentId)
                }
            }
        }

    /**
     * Each listed state sets the visibility of the toolbar, content, loader, button, terms text
     * and empty state. Any other ViewState value falls to the else branch and leaves every view as
     * it was.
     */
    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                toolbar.isGone = true
                contentView.isGone = true
                loadingIndicator.isVisible = true
                sendInvitesBtn.isGone = true
                termsAndConditionsTv.isGone = true
                // The animation is started only after the loader is made visible in this state.
                loadingIndicator.playAnimation()
                emptyStateViewUI.emptyStateViewContainer.isGone = true
            }
            ViewState.CONTENT -> {
                // The content state shows the toolbar, scroll view, button and terms text, and
                // hides both overlays.
                loadingIndicator.isGone = true
                toolbar.isVisible = true
                contentView.isVisible = true
                sendInvitesBtn.isVisible = true
                termsAndConditionsTv.isVisible = true
                emptyStateViewUI.emptyStateViewContainer.isGone = true
            }
            // The error state hides everything except the empty-state container, which covers the
            // whole root.
            ViewState.ERROR_STATE -> {
                toolbar.isGone = true
                contentView.isGone = true
                loadingIndicator.isGone = true
                sendInvitesBtn.isGone = true
                termsAndConditionsTv.isGone = true
                emptyStateViewUI.emptyStateViewContainer.isVisible = true
            }
            else -> Unit
        }
    }
}
