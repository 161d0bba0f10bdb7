/*
 * Builds one in-store card item for a RecyclerView entirely in code with the Anko DSL, and toggles
 * which texts it shows. The constructor runs createView, which creates every child view and stores
 * each in a lateinit property of InstoreCardItemUi, so callers reach the views through those
 * properties. The views sit in one ConstraintLayout, which a final constraint set positions: a
 * vertical stack runs from the logo to the balance, and the button, progress bar and barcode card
 * hang below the balance. showBalance then switches between the balance texts and the two status
 * texts, which occupy the same area.
 */
package co.syvelix.view.instore.v2.card

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.isSmallScreenSize
import co.syvelix.util.setMaterialElevation
import co.syvelix.util.setImportantForAccessibilityWrapper
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.theme.body1
import co.syvelix.view.common.theme.body2
import co.syvelix.view.common.theme.caption1
import co.syvelix.view.common.theme.title1_b
import co.syvelix.view.common.theme.title5_b
import co.syvelix.view.common.widgets.imageView
import co.syvelix.view.common.widgets.themedMaterialButton
import co.syvelix.view.common.widgets.materialCardView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.shape.MaterialShapeDrawable

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import kotlin.math.roundToInt

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.design.floatingActionButton
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent

internal class InstoreCardItemUiImpl(ui: AnkoContext<ViewGroup>) : InstoreCardItemUi, ZipLogger {
    /**
     * Each of these lateinit views is assigned inside createView, so reading one before createView
     * has run throws UninitializedPropertyAccessException.
     */
    override lateinit var container: CardView
    override lateinit var payIcon: ImageView
    override lateinit var zipLogoImage: ImageView
    override lateinit var balanceTv: TextView
    override lateinit var productStatusText: TextView
    override lateinit var statusTitleTv: TextView
    override lateinit var statusCopyTv: TextView
    override lateinit var generateBarCodeButton: MaterialButton
    override lateinit var progressBar: ProgressBar
    override lateinit var qrButton: FloatingActionButton
    override lateinit var backgroundMaskView: View
    override lateinit var barCodeImage: ImageView
    override lateinit var barCodeText: TextView
    override lateinit var barcodeCard: MaterialCardView
    override lateinit var barCodeContainer: LinearLayout
    override lateinit var expiryText: TextView

    /**
     * Runs createView during construction, so every view property is set before any caller can use
     * the object.
     */
    init {
        createView(ui)
    }

    /**
     * Shows either the balance pair or the status pair, never both, and only writes visibility
     * when it has to change. For balanceTv and productStatusText, shouldShow=true flips INVISIBLE
     * to VISIBLE, while a GONE view stays GONE; shouldShow=false makes any non-INVISIBLE view
     * INVISIBLE. The status pair works the other way: shouldShow=true turns a VISIBLE view GONE,
     * and shouldShow=false makes any non-VISIBLE view VISIBLE.
     */
    override fun showBalance(shouldShow: Boolean) {
        // INVISIBLE rather than GONE keeps the balance views' space, so the views constrained
        // below them do not move.
        listOf(balanceTv, productStatusText).forEach { textView ->
            if ((textView.visibility == View.INVISIBLE) == shouldShow) {
                textView.visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
            }
        }
        // The status texts start GONE and are aligned over productStatusText, so they appear in
        // the place the hidden balance texts still reserve.
        listOf(statusTitleTv, statusCopyTv).forEach { instoreTextView ->
            if ((instoreTextView.visibility == View.VISIBLE) == shouldShow) {
                instoreTextView.visibility = if (shouldShow) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * The result of with(ui) is the value of its last expression, the CardView built here, so that
     * card is both the returned root and the view stored in container.
     */
    @Suppress("LongMethod")
    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        cardView {
            id = R.id.instoreCardViewOuterContainer
            container = this
            // The card fills the parent's width, and its fixed height comes from one of two
            // dimension resources chosen by isSmallScreenSize.
            layoutParams = RecyclerView.LayoutParams(
                matchParent,
                if (context.isSmallScreenSize()) {
                    dimen(R.dimen.instoreCardSmallScreenHeight)
                } else {
                    dimen(R.dimen.instoreCardHeight)
                }
            )
            // The inner layout holds every child and is itself given a 30dp top margin inside the
            // card, set in its lparams at the end.
            constraintLayout {
                id = R.id.instoreCardViewInnerContainer
                imageView {
                    zipLogoImage = this
                    id = R.id.productLogoIv
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    adjustViewBounds = true
                    setImageResource(R.drawable.ic_zip_pay_white_logo)
                }.lparams(wrapContent, dip(20)) {
                    marginStart = dip(16)
                }
                imageView {
                    id = R.id.instoreGenerateCodeIV
                    payIcon = this
                }.lparams(wrapContent, wrapContent) {
                    // The margin is the TOP_MARGIN_PAY_ICON constant converted from dp to pixels
                    // by dip.
                    topMargin = dip(TOP_MARGIN_PAY_ICON)
                }

                body1 {
                    productStatusText = this
                    id = R.id.productStatusTextView
                    alpha = 0.7f
                    textColorResource = R.color.white
                    setImportantForAccessibilityWrapper(false)
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(24)
                }

                // No lparams are set here; the constraint set below places this view under
                // productStatusText and centres it horizontally.
                title1_b {
                    id = R.id.instoreGenerateCodeTipsTV
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    balanceTv = this
                    textColorResource = R.color.white
                    setImportantForAccessibilityWrapper(false)
                }

                title5_b {
                    statusTitleTv = this
                    id = R.id.instoreStatusTitleTv
                    textColorResource = R.color.white
                    visibility = View.GONE
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    setImportantForAccessibilityWrapper(false)
                }.lparams(matchConstraint, wrapContent) {
                    topMargin = dip(24)
                }

                body2 {
                    statusCopyTv = this
                    id = R.id.instoreStatusCopyTv
                    textColorResource = R.color.white
                    alpha = 0.7f
                    visibility = View.GONE
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    setImportantForAccessibilityWrapper(false)
                }.lparams(matchConstraint, wrapContent)

                // Uses a themed overlay style; its width spans the parent less 16dp on each side,
                // as set by the constraint set.
                themedMaterialButton(R.style.WidgetOverlay_Zip_Button_Filled_Primary) {
                    generateBarCodeButton = this
                    id = R.id.generateBarCodeButton
                }.lparams(matchConstraint, wrapContent)

                // A 24dp square progress bar, hidden at first and centred below the balance.
                progressBar {
                    id = R.id.instoreProgressbar
                    progressBar = this
                    visibility = View.GONE
                }.lparams(dip(24), dip(24)) {
                    topMargin = dip(30)
                }

                // The barcode card starts GONE and is anchored 30dp below the balance, in the same
                // area as generateBarCodeButton.
                materialCardView {
                    barcodeCard = this
                    radius = 20f
                    id = R.id.barcodeCardView
                    visibility = View.GONE
                    verticalLayout {
                        // The !! throws if the white colour resource cannot be resolved as a
                        // drawable.
                        background = AppCompatResources.getDrawable(context, R.color.white)!!
                        barCodeContainer = this
                        id = R.id.barcodeContainer
                        topPadding = dip(16)
                        bottomPadding = dip(10)
                        layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                        imageView {
                            id = R.id.barcodeImageView
                            barCodeImage = this
                            setImportantForAccessibilityWrapper(false)
                        }.lparams(matchParent, wrapContent) {
                            gravity = Gravity.CENTER
                        }
                        caption1 {
                            id = R.id.barCodeTextView
                            barCodeText = this
                            // Wide letter spacing, at the instoreCodeTextSize dimension, spreads
                            // out the code text under the barcode image.
                            letterSpacing = 1.1f
                            textSizeDimen = R.dimen.instoreCodeTextSize
                            textColorResource = R.color.black
                            textAlignment = View.TEXT_ALIGNMENT_CENTER
                            setImportantForAccessibilityWrapper(false)
                        }.lparams(matchParent, wrapContent) {
                            topMargin = dip(8)
                            bottomMargin = dip(8)
                            gravity = Gravity.CENTER
                        }
                    }
                }.lparams(matchConstraint, wrapContent)

                body2 {
                    id = R.id.expiryTextView
                    expiryText = this
                    gravity = Gravity.CENTER
                    // INVISIBLE rather than GONE keeps this text's height in the layout, because
                    // its top hangs from the barcode card and its bottom from the parent.
                    visibility = View.INVISIBLE
                    textColor = Color.WHITE
                    alpha = 0.7f
                    setImportantForAccessibilityWrapper(false)
                }.lparams(matchConstraint, wrapContent)

                // A 50dp white FAB with the QR icon tinted blue; elevation is zeroed through three
                // separate setters so it renders flat.
                floatingActionButton {
                    qrButton = this
                    id = R.id.instoreCardQrBtn
                    imageResource = R.drawable.ic_qr_code
                    elevation = 0f
                    compatElevation = 0f
                    setMaterialElevation(0f)
                    customSize = dip(50)
                    backgroundTintList = AppCompatResources.getColorStateList(
                            context,
                            R.color.white
                        )
                    drawable.setTint(ContextCompat.getColor(context, R.color.zipActiveBlue))

                    // Ripple on top of a surface background; API 23+ uses an elevation overlay drawable
                    colorAttr(R.attr.colorSurface).let { backgroundColor ->
                        val colorOnSurface = colorAttr(R.attr.colorOnSurface)

                        // The ripple colour is colorOnSurface with an alpha taken from the
                        // alphaEmphasisHigh float attribute scaled to 0..255. If the attribute
                        // were 0.87, then 0.87*255 = 221.85, which rounds to an alpha of 222, and
                        // coerceIn keeps the result within 0..255.
                        ColorStateList.valueOf(
                            colorOnSurface.withAlpha(
                                (context.attr(R.attr.alphaEmphasisHigh).float * 255).roundToInt()
                                    .coerceIn(0, 255)
                            )
                        ).let { rippleColor ->
                            val elevation = elevation
                            // On API 23 and up, an elevation-overlay shape drawable becomes the
                            // background and the ripple goes in the foreground, using the
                            // elevation captured just above, which is 0 by this point. Below API
                            // 23 the ripple wraps the existing background, or a surface-coloured
                            // ColorDrawable if there is none.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                MaterialShapeDrawable.createWithElevationOverlay(
                                    context,
                                    elevation
                                ).apply {
                                    if (backgroundColor !=
                                        colorAttr(R.attr.colorSurface)
                                    ) {
                                        fillColor = ColorStateList.valueOf(backgroundColor)
                                    }
                                }.also { backgroundDrawable ->
                                    background = backgroundDrawable
                                    foreground = RippleDrawable(rippleColor, null, null)
                                }
                            } else {
                                (background ?: ColorDrawable(backgroundColor))
                                    .also { backgroundDrawable ->
                                        background =
                                            RippleDrawable(rippleColor, backgroundDrawable, null)
                                    }
                            }
                        }
                    }

                    // Clips the FAB's drawing to its outline, so the ripple and background stay
                    // inside its shape.
                    clipToOutline = true
                }.lparams(wrapContent, wrapContent) {
                    // Horizontal margins of 8dp on each side of the FAB.
                    leftMargin = dip(8)
                    rightMargin = dip(8)
                }

                view {
                    id = R.id.instoreCardMaskView
                    backgroundMaskView = this
                    // A z of 1111 draws the mask above its siblings; it starts INVISIBLE, so it
                    // takes no visible part until shown.
                    backgroundMaskView.z = 1111f
                    visibility = View.INVISIBLE
                }.lparams(matchConstraint, matchConstraint)

                // Every child is positioned here rather than in its lparams, so a view added
                // without a connect block has no constraints.
                applyConstraintSet {
                    backgroundMaskView {
                        // With matchConstraint in both directions, connecting all edges to the
                        // parent stretches the mask over the whole inner layout.
                        connect(ALL of parentId)
                    }

                    // The logo sits at the top-start corner, with the 16dp start margin from its
                    // lparams.
                    zipLogoImage {
                        connect(TOPS of parentId, STARTS of parentId)
                    }
                    // Stack order from the top: logo, pay icon, productStatusText, then balanceTv,
                    // each centred horizontally.
                    payIcon {
                        connect(
                            TOP to BOTTOM of zipLogoImage,
                            HORIZONTAL of parentId
                        )
                    }
                    productStatusText {
                        connect(TOP to BOTTOM of payIcon, HORIZONTAL of parentId)
                    }

                    balanceTv {
                        connect(
                            TOP to BOTTOM of productStatusText,
                            HORIZONTAL of parentId
                        )
                    }
                    // Qualified so that the name resolves to the ProgressBar property rather than
                    // to Anko's progressBar builder, which would create a new view.
                    this@InstoreCardItemUiImpl.progressBar {
                        connect(
                            HORIZONTAL of parentId margin dip(16),
                            TOP to BOTTOM of balanceTv
                        )
                    }

                    // The QR button is pinned to the top-end corner, 16dp from the end edge.
                    qrButton {
                        connect(
                            TOPS of parentId,
                            ENDS of parentId margin dip(16)
                        )
                    }
                    // The button is constrained both 75dp below the balance and 30dp above the
                    // parent bottom, so it settles between those two anchors.
                    generateBarCodeButton {
                        connect(
                            TOP to BOTTOM of balanceTv margin dip(75),
                            BOTTOMS of parentId margin dip(30),
                            HORIZONTAL of parentId margin dip(16)
                        )
                    }
                    // The barcode card spans the width less 16dp on each side and sits 30dp below
                    // the balance.
                    barcodeCard {
                        connect(
                            HORIZONTAL of parentId margin dip(16),
                            TOP to BOTTOM of balanceTv margin dip(30)
                        )
                    }
                    // The expiry text sits between the barcode card's bottom and the parent's
                    // bottom, with 8dp on each side.
                    expiryText {
                        connect(
                            HORIZONTAL of parentId,
                            TOP to BOTTOM of barcodeCard margin dip(8),
                            BOTTOMS of parentId margin dip(8)
                        )
                    }

                    // The status title shares its top with productStatusText, so it appears in the
                    // space that text reserves while INVISIBLE.
                    statusTitleTv {
                        connect(
                            TOPS of productStatusText,
                            HORIZONTAL of parentId margin dip(16)
                        )
                    }
                    // The status copy sits 8dp below the status title, with the same 16dp
                    // horizontal inset.
                    statusCopyTv {
                        connect(
                            TOP to BOTTOM of statusTitleTv margin dip(8),
                            HORIZONTAL of parentId margin dip(16)
                        )
                    }
                }
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(30)
            }
            // Makes the card itself clickable, so taps on it are handled by the card.
            isClickable = true
        }
    }
}
