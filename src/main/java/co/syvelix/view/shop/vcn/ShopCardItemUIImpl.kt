/*
 * Builds the view tree for one shop card item with Anko: a vertical layout holding a rounded card
 * with a subtitle text below it. Inside the card, a ConstraintLayout stacks a full-size image, a
 * product logo, a limited-use label, the card number, the expiry and CVV columns, the name, a Visa
 * logo and a full-size overlay. Each lateinit field is assigned while its view is created, so all
 * of them are ready once the constructor returns. The positions come from one constraint set
 * applied after every child exists, with a guideline at 40% of the card height as the vertical
 * anchor.
 */
package co.syvelix.view.shop.vcn

import android.animation.LayoutTransition
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import co.syvelix.R
import co.syvelix.util.isSmallScreenSize
import co.syvelix.util.setImportantForAccessibilityWrapper
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Caption1
import co.syvelix.view.common.theme.Title5
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Layout of a single shop card item
 */
class ShopCardItemUIImpl(ui: AnkoContext<ViewGroup>) : ShopCardItemUI {

    /**
     * Each of these fields is assigned inside createView as its view is built; reading one before
     * construction finishes throws UninitializedPropertyAccessException.
     */
    override lateinit var container: LinearLayout
    override lateinit var cardContainer: CardView
    override lateinit var cardImage: ImageView
    override lateinit var cardDetailsContainer: ConstraintLayout
    override lateinit var cardProductLogo: ImageView
    override lateinit var limitedUseTv: TextView
    override lateinit var cardNumberTV: TextView
    override lateinit var expireDateTitleTv: TextView
    override lateinit var expireDateTV: TextView
    override lateinit var cvvTV: TextView
    override lateinit var cvvTitleTv: TextView
    override lateinit var nameTv: TextView
    override lateinit var visaCardProviderLogoIv: ImageView
    override lateinit var accountInfoTV: TextView
    override lateinit var cardOverlay: View

    /**
     * The constructor builds the whole tree. Calling createView again would create new views and
     * point every field at them.
     */
    init {
        createView(ui)
    }

    /**
     * Returns the outer vertical layout. The card and the subtitle are its two children, in that
     * order.
     */
    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            container = this
            id = R.id.shopCardItemContainer
            // card image
            cardView {
                cardContainer = this
                id = R.id.cardImageContainer

                // Radius and elevation are given in dp and converted to pixels by hand; at density
                // 2.0 that is a 20px radius and a 12px elevation.
                radius = 10 * resources.displayMetrics.density
                cardElevation = 6 * resources.displayMetrics.density
                setCardBackgroundColor(Color.TRANSPARENT)

                // card details
                constraintLayout {
                    cardDetailsContainer = this
                    id = R.id.cardDetailsContainer

                    // CHANGING animates children that move or resize when layout changes.
                    // setAnimateParentHierarchy(false) keeps those animations inside this layout,
                    // so the card and outer layout do not animate too.
                    layoutTransition = LayoutTransition().also { transition ->
                        transition.setAnimateParentHierarchy(false)
                        // Animate layout changes of the children
                        transition.enableTransitionType(LayoutTransition.CHANGING)
                    }

                    imageView {
                        cardImage = this

                        id = R.id.cardViewImage
                        // FIT_XY stretches the image over the whole constrained area, even if its
                        // aspect ratio changes.
                        scaleType = ImageView.ScaleType.FIT_XY

                    }.lparams(matchConstraint, matchConstraint)

                    imageView {
                        cardProductLogo = this
                        id = R.id.cardViewProductLogo
                        // The height is fixed at 16dp and the width wraps, so FIT_START keeps a
                        // wide logo aligned to the start of its box.
                        scaleType = ImageView.ScaleType.FIT_START
                    }.lparams(wrapContent, dip(16)) {
                    }

                    // No lparams are given here, so the label uses the ConstraintLayout default,
                    // which is wrap_content in both directions.
                    ankoView({ Caption1.textViewFactory(it) }, 0) {
                        id = R.id.cardLimitedUseLabelTv
                        textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                        setText(R.string.shops_virtual_card_limited_use_label)
                    }.also { limitedUseTv = it }

                    ankoView({ Title5.textViewFactory(it) }, 0) {
                        cardNumberTV = this

                        id = R.id.cardNumber
                        letterSpacing = 0.18f
                        // The text autosizes in 1px steps between 11sp and 20sp. The last argument
                        // 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel values that
                        // sp() returns. Together with maxLines = 1, a long number shrinks to fit
                        // instead of wrapping.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            this,
                            sp(11),
                            sp(20),
                            1,
                            0
                        )
                        maxLines = 1

                    }.lparams(matchConstraint, wrapContent)

                    ankoView({ Caption1.textViewFactory(it) }, 0) {
                        expireDateTitleTv = this

                        id = R.id.expireDateTitle
                        textColorResource = R.color.white_70a
                        isAllCaps = false
                        letterSpacing = 0.04f
                        setText(R.string.expire_date_title)

                    }.lparams(matchConstraint, wrapContent)

                    ankoView({ Body1Medium.textViewFactory(it) }, 0) {
                        expireDateTV = this

                        id = R.id.expireDate
                        letterSpacing = 0.09f
                    }.lparams(matchConstraint, wrapContent) {
                        bottomMargin = dip(21)
                        marginStart = dip(21)
                    }

                    ankoView({ Caption1.textViewFactory(it) }, 0) {
                        cvvTitleTv = this

                        id = R.id.cvvTitle
                        textColorResource = R.color.white_70a
                        isAllCaps = false
                        letterSpacing = 0.04f
                        setText(R.string.cvv_title)

                    }.lparams(matchConstraint, wrapContent)

                    ankoView({ Body1Medium.textViewFactory(it) }, 0) {
                        cvvTV = this

                        id = R.id.cvv
                        letterSpacing = 0.09f
                    }.lparams(matchConstraint, wrapContent) {
                        marginStart = dip(42)
                    }

                    ankoView({ Caption1.textViewFactory(it) }, 0) {
                        nameTv = this

                        id = R.id.shopCardItemNameTv
                        letterSpacing = 0.09f
                        isAllCaps = true
                        singleLine = true
                        // The text autosizes between 5sp and 11sp. END ellipsizing cuts off what
                        // still does not fit at 5sp on the single line.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            this,
                            sp(5),
                            sp(11),
                            1,
                            0
                        )
                        ellipsize = TextUtils.TruncateAt.END

                    }.lparams(matchConstraint, wrapContent)

                    imageView {
                        visaCardProviderLogoIv = this

                        id = R.id.visaCardLogo
                        setImageResource(R.drawable.ic_visa_logo)
                        // The logo box is fixed at 68x22dp, and FIT_END pushes the drawable to the
                        // end edge of that box.
                        scaleType = ImageView.ScaleType.FIT_END

                    }.lparams(dip(68), dip(22))

                    // The overlay is added after the content views, so it is drawn above them. It
                    // covers the whole card with semi-transparent white.
                    view {
                        cardOverlay = this

                        id = R.id.cardOverlay
                        backgroundColorResource = R.color.white_50a
                        clipToOutline = true

                    }.lparams(matchConstraint, matchConstraint)

                    // The guideline sits at 40% of the container height. For a 200dp-tall card,
                    // the card number's top lands at 80dp.
                    val cardHorizontalGuideline = ankoView({ Guideline(it) }, 0) {
                        id = R.id.cardHorizontalGuideline
                    }.lparams(wrapContent, wrapContent) {
                        orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                        guidePercent = 0.4F
                    }

                    // This runs after every child, the guideline included, has been added, so none
                    // of them is important for accessibility.
                    children.forEach {
                        it.setImportantForAccessibilityWrapper(false)
                    }

                    // The same value sets the gap below the card number and the name's margin from
                    // the bottom.
                    val horizontalPadding = if (context.isSmallScreenSize()) dip(8) else dip(16)

                    val constraintSet = _ConstraintSet()
                    // clone reads the layout params of the current children. It must run after
                    // every child has been added, and applyTo below writes the constraints back.
                    constraintSet.clone(this)
                    with(constraintSet) {
                        cardImage.connect(ALL of parentId)

                        cardProductLogo.connect(
                            TOPS of parentId with dip(20),
                            STARTS of parentId with dip(16)
                        )

                        limitedUseTv.connect(
                            TOPS of parentId with dip(20),
                            ENDS of parentId with dip(16)
                        )

                        // The card number spans from the start of expireDateTV to 16dp before the
                        // parent end. A horizontal bias of 0 pins it to the start of that span, so
                        // it lines up with the expiry column.
                        setHorizontalBias(
                            cardNumberTV.connect(
                                TOPS of cardHorizontalGuideline,
                                STARTS of expireDateTV,
                                ENDS of parentId with dip(16)
                            ).id,
                            0f
                        )

                        // The chain runs guideline → card number → expiry title → expiry date, so
                        // all three move together when the guideline or text sizes change.
                        expireDateTitleTv.connect(
                            TOP to BOTTOM of cardNumberTV with horizontalPadding,
                            STARTS of expireDateTV
                        )

                        // The expiry date is the left column anchor: it sits 16dp from the parent
                        // start, and the card number and expiry title align their starts to it.
                        expireDateTV.connect(
                            TOP to BOTTOM of expireDateTitleTv,
                            STARTS of parentId with dip(16)
                        )

                        // The name sits between the parent start and the Visa logo, with a 4dp
                        // gap, so a long name ellipsizes before it reaches the logo.
                        nameTv.connect(
                            BOTTOMS of parentId with horizontalPadding,
                            STARTS of parentId with dip(16),
                            END to START of visaCardProviderLogoIv with dip(4)
                        )

                        // Constraining both top and bottom to expireDateTV centers the CVV
                        // vertically on the expiry date, and the CVV starts where the expiry date
                        // ends.
                        cvvTV.connect(
                            TOPS of expireDateTV,
                            BOTTOMS of expireDateTV,
                            START to END of expireDateTV
                        )

                        // The CVV title sits directly above the CVV value, so its position follows
                        // the value row rather than the expiry title.
                        cvvTitleTv.connect(
                            BOTTOM to TOP of cvvTV,
                            STARTS of cvvTV
                        )

                        // The Visa logo is pinned 12dp from the bottom-end corner. The name's end
                        // constraint depends on this position.
                        visaCardProviderLogoIv.connect(
                            BOTTOMS of parentId with dip(12),
                            ENDS of parentId with dip(12)
                        )

                        // The overlay matches the full card area, like cardImage.
                        cardOverlay.connect(ALL of parentId)
                    }
                    constraintSet.applyTo(this)

                }.lparams(
                    width = shopCardWidth,
                    height = shopCardHeight
                ) {
                }
            }.lparams(width = wrapContent, height = wrapContent) {
                // This 7dp margin is applied on each side of the card.
                horizontalMargin = dip(7)
            }

            // sub title
            ankoView({ Body2.textViewFactory(it) }, 0) {
                // The subtitle spans the full width with centered text, 19dp below the card. Like
                // the card contents, it is excluded from accessibility.
                accountInfoTV = this

                id = R.id.cardViewSubitle
                textColorResource = R.color.zipLightGrey
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setImportantForAccessibilityWrapper(false)

            }.lparams(width = matchParent, height = wrapContent) {
                topMargin = dip(19)
            }
        }
    }
}
