/*
 * Builds the QR scanning screen in code with Anko. It creates a full-screen constraint layout
 * holding a barcode scanner, a dimmed overlay, a square scan frame that can show a QR image with a
 * logo, a help hint above the frame and a torch button. createView is the only place the lateinit
 * view properties are assigned, so it must run before any of them is read. viewFinderEdgeLength
 * sets both the scanner's framing rectangle and the frame's size, which keeps the two the same
 * size. All children are added first and then positioned together in one constraint set.
 */
package co.syvelix.view.instore.v2.qr

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import co.syvelix.R
import co.syvelix.view.common.theme.Body1

import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.Size

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.padding
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.internals.AnkoInternals

class QRFragmentUiImpl : QRFragmentUi {
    /**
     * Edge length in dp of the square viewfinder; createView converts it to pixels for the current
     * screen density.
     */
    override val viewFinderEdgeLength = 230
    override lateinit var rootLayout: ConstraintLayout
    override lateinit var scannerView: BarcodeView
    override lateinit var scanAreaView: FrameLayout
    override lateinit var scanAreaViewWrapper: ViewGroup
    override lateinit var torchButton: ImageButton

    override lateinit var qrImageHolder: ImageView
    override lateinit var qrImageZipLogo: ImageView
    override lateinit var overlayBackground: FrameLayout
    lateinit var helpHintContainer: FrameLayout
    lateinit var helpHintIcon: ImageView
    lateinit var helpHintText: TextView

    override fun createView(ui: AnkoContext<QrFragment>): View = with(ui) {
        // For example, at density 2.0 the 230 dp edge becomes a 460 x 460 px size, which is shared
        // by the scanner's framing rect, the wrapper and the frame.
        val qrDP = Size(ctx.dip(viewFinderEdgeLength), ctx.dip(viewFinderEdgeLength))

        constraintLayout {
            id = R.id.instoreOverviewContainer
            rootLayout = this
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Lets child views draw outside their own bounds instead of being clipped to them.
            clipChildren = false

            // The scanner's context is wrapped in each listed theme, in order
            val scannerThemes = arrayListOf<Int>()
            // Each theme in the list wraps the context built so far; with the list empty, the fold
            // returns the layout's own context unchanged.
            val scannerContext = scannerThemes.fold(AnkoInternals.getContext(this)) { themedContext, theme ->
                ContextThemeWrapper(themedContext, theme)
            }
            val barcodeView = BarcodeView(scannerContext).apply {
                id = R.id.qrScannerView

                framingRectSize = qrDP
            }
            // BarcodeView is built directly rather than through an Anko builder, so it has to be
            // added by hand; being added first, it draws beneath every later child.
            AnkoInternals.addView(this, barcodeView)
            scannerView = barcodeView

            torchButton = imageButton {
                id = R.id.qrTorchButton

                // The !! throws if the drawable cannot be loaded; the same applies at every later
                // getDrawable call.
                background = AppCompatResources.getDrawable(context,R.drawable.qr_torch_selector)!!
                horizontalPadding = 0
                verticalPadding = 0
                // Zero times the density is always zero, so the button gets no elevation.
                elevation = 0 * context.resources.displayMetrics.density
                isActivated = false
            }.lparams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )

            // QR Helper
            helpHintContainer = frameLayout {
                id = R.id.qrHelpHintContainer
                background = AppCompatResources.getDrawable(context,R.drawable.qr_help_hint_container)!!
            }.lparams(dip(264), dip(40))

            helpHintIcon = imageView {
                id = R.id.qrHelpHintIcon
                background = AppCompatResources.getDrawable(context,R.drawable.ic_qr_hint_icon)!!
            }.lparams(dip(20), dip(20))

            // A theme of 0 builds the view with the surrounding context and adds no theme of its
            // own.
            helpHintText = ankoView(Body1::textViewFactory, theme = 0) {
                id = R.id.qrHelpHintText
                val textSizeRange = 9..15
                // Text auto-sizes between 9 and 15 sp in 1 px steps; sp() has already converted
                // these bounds to pixels, which is why the unit is PX.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    sp(textSizeRange.first),
                    sp(textSizeRange.last),
                    1,
                    TypedValue.COMPLEX_UNIT_PX
                )
                textColorResource = R.color.white
                setText(R.string.qr_hint_text)
            }

            overlayBackground = frameLayout {
                id = R.id.qrScannerViewOverlay

                backgroundColor = ContextCompat.getColor(context,R.color.black_50a)
                // The overlay starts hidden; its match-constraint size makes it fill the parent
                // once it is connected below.
                visibility = View.INVISIBLE
            }.lparams(matchConstraint, matchConstraint)

            scanAreaViewWrapper = frameLayout {
                id = R.id.qrScannerFrameWrapper

                scanAreaView = frameLayout {
                    id = R.id.qrScannerFrame
                    background = AppCompatResources.getDrawable(context,R.drawable.qr_view_frame)!!

                    qrImageHolder = imageView {
                        id = R.id.qrCodeImageHolder
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        padding = dip(16)
                    }

                    qrImageZipLogo = imageView {
                        id = R.id.qrCodeImageZipLogoHolder
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_qr_code_zip_logo)!!)
                        // Moves the logo by half the frame minus half the logo. For example, at
                        // density 2.0 this is 460/2 - 184/2 = 138 px; note that dip(92)/2 uses
                        // integer division.
                        translationX = qrDP.width / 2f - dip(92) / 2
                        translationY = qrDP.height / 2f - dip(92) / 2
                    }.lparams(dip(92), dip(92))

                }.lparams(qrDP.width, qrDP.height)
            }.lparams(qrDP.width, qrDP.height)

            applyConstraintSet {
                // ALL of parentId connects all four sides of the view to the parent.
                scannerView { connect(ALL of parentId) }
                overlayBackground { connect(ALL of parentId) }
                scanAreaViewWrapper { connect(ALL of parentId) }
                scanAreaView { connect(ALL of scanAreaViewWrapper) }

                // The image sits 32 dp in from each side of the frame, on top of its own 16 dp
                // padding.
                qrImageHolder { connect(ALL of scanAreaView with dip(32)) }
                qrImageZipLogo { connect(ALL of qrImageHolder) }

                helpHintContainer {
                    connect(
                        HORIZONTAL of parentId,
                        BOTTOM to TOP of scanAreaViewWrapper with dip(89)
                    )
                }
                helpHintIcon {
                    connect(
                        STARTS of helpHintContainer with dip(16),
                        VERTICAL of helpHintContainer
                    )
                }
                helpHintText {
                    // The text fills the space between the icon and the container's end, with a 16
                    // dp margin on each side, and is centred vertically in the container.
                    connect(
                        START to END of helpHintIcon with dip(16),
                        VERTICAL of helpHintContainer,
                        ENDS of helpHintContainer with dip(16)
                    )
                }

                torchButton {
                    // Places the torch button 32 dp in from the bottom and end edges of the
                    // parent.
                    connect(
                        BOTTOMS of parentId with dip(32),
                        ENDS of parentId with dip(32)
                    )
                }
            }
        }
    }
}
