/*
 * Builds a consent screen in code with Anko: a scroll view wraps a constraint layout that holds a
 * cancel button, a graphic with the merchant icon and the app logo over it, a title, a paragraph
 * naming the merchant and ending in a terms link, and an accept button. The caller must set
 * merchantName and merchantIcon before calling createView, because both are read while the views
 * are built. Every child is added first. A cloned _ConstraintSet then places them with connections
 * and margins, and applyTo writes that set back to the layout. The two buttons are exposed so the
 * caller can attach handlers.
 */
package co.syvelix.view.sdk

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.topPadding

class ClientAuthAgreementImpl : ClientAuthAgreementUi {
    /** Set by the fragment from its arguments before it calls createView. */
    override lateinit var merchantName: String
    /**
     * Read when the merchant icon view is built, so it must be assigned before createView or the
     * lateinit access throws.
     */
    override lateinit var merchantIcon: Drawable

    /**
     * Both buttons are assigned only inside createView, so reading them earlier throws an
     * uninitialized-property error.
     */
    override lateinit var acceptBtn: Button
    override lateinit var cancelBtn: Button
    /**
     * These views are kept as fields because the constraint set further down needs their ids after
     * every child has been added.
     */
    private lateinit var merchantIconBg: ImageView
    private lateinit var merchantIconIv: ImageView
    private lateinit var merchantIconLayout: FrameLayout
    private lateinit var zipIconBg: ImageView
    private lateinit var zipIconIv: ImageView
    private lateinit var zipIconLayout: FrameLayout
    private lateinit var graphicBackgroundIv: ImageView
    private lateinit var titleTv: TextView
    private lateinit var paragraphTextTv: TextView

    override fun createView(ui: AnkoContext<ClientAuthAgreementFragment>): View = with(ui) {
        nestedScrollView {
            id = R.id.sdkClientAgreementAuthScrollView
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            // Filling the viewport stretches the constraint layout to full height when the content
            // is short, which lets the accept button's vertical bias of 1 push it to the bottom.
            isFillViewport = true
            constraintLayout {
                id = R.id.sdkClientAgreementAuth

                // background
                val bgColor = colorAttr(android.R.attr.colorBackground)
                val bgDrawable = ColorDrawable(bgColor)
                background = bgDrawable

                // Its top and end are tied to the parent later, so it sits in the top-end corner.
                cancelBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_InStoreDialog) {
                    setText(R.string.sdk_auth_agreement_btn_cancel_text)
                    id = R.id.closeTV
                }

                graphicBackgroundIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.auth_agreement_graphic_background
                    // FIT_XY stretches the graphic to the view's bounds and ignores its aspect
                    // ratio.
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImageResource(R.drawable.ic_auth_agreement_graphic)

                }.lparams(wrapContent, wrapContent)

                // The frame stacks a round background and the icon in one 55dp square, so they
                // move as a single constrained unit.
                merchantIconLayout = frameLayout {
                    id = R.id.auth_agreement_graphic_merchant_icon

                    merchantIconBg = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                        id = R.id.auth_agreement_graphic_merchant_icon_bg
                        setImageResource(R.drawable.ic_auth_graphic_icon_bg)

                    }

                    merchantIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                        id = R.id.auth_agreement_graphic_merchant_icon
                        setImageDrawable(merchantIcon)
                    }.lparams(matchParent, matchParent)

                }.lparams(dip(55), dip(55))

                zipIconLayout = frameLayout {
                    id = R.id.auth_agreement_graphic_zip_icon

                    // Uses the same background drawable as the merchant icon, so both badges look
                    // alike.
                    zipIconBg = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                        id = R.id.auth_agreement_graphic_zip_icon_bg
                        setImageResource(R.drawable.ic_auth_graphic_icon_bg)

                    }

                    zipIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                        id = R.id.auth_agreement_graphic_zip_icon
                        setImageResource(R.drawable.ic_logo)

                    }.lparams(matchParent, matchParent)

                }.lparams(dip(75), dip(75))

                titleTv = ankoView({ Title2Bold.textViewFactory(it) }, 0) {
                    id = R.id.tv_auth_agreement_title
                    setText(R.string.sdk_auth_agreement_title)

                }.lparams(wrapContent, wrapContent)

                // The array needs at least four entries, or indexing throws
                // ArrayIndexOutOfBoundsException. Entries after the fourth are ignored.
                val textsArray = resources.getStringArray(R.array.sdk_auth_agreement_paragraph)
                val text1 = textsArray[0]
                val text2 = textsArray[1]
                val text3 = textsArray[2]
                val text4 = textsArray[3]

                paragraphTextTv = ankoView({ Body1.textViewFactory(it) }, 0) {
                    id = R.id.tv_auth_agreement_paragraph
                    // The merchant name appears twice. The result reads name, text1, text2, name,
                    // text3, text4, followed by the link, with nothing added between parts.
                    val paragraphText = SpannableStringBuilder()
                    paragraphText.append(merchantName)
                    paragraphText.append(text1)
                    paragraphText.append(text2)
                    paragraphText.append(merchantName)
                    paragraphText.append(text3)
                    paragraphText.append(text4)
                    val url = context.getString(R.string.sdk_auth_agreement_terms_and_condition_url)
                    // Html.fromHtml turns this anchor into a URLSpan that points at the URL from
                    // the string resource. The spaces inside the tag stay around the visible
                    // words.
                    val linkText = "<a href='$url'> User Agreement </a>"
                    // From API 24 the mode flag is required for the non-deprecated overload. Both
                    // branches return the same builder, because append returns its receiver.
                    val finalText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        paragraphText.append(Html.fromHtml(linkText, Html.FROM_HTML_MODE_LEGACY))
                    } else {
                        paragraphText.append(Html.fromHtml(linkText))
                    }
                    // The spans, including the link, are copied into an immutable SpannedString
                    // before being set as the text.
                    text = SpannedString(finalText)

                }.apply {
                    isClickable = true
                    // The URLSpan only responds to taps once LinkMovementMethod handles touches on
                    // the text view.
                    movementMethod = LinkMovementMethod.getInstance()
                }.lparams(wrapContent, wrapContent)

                // A width of matchConstraint combined with its 24dp start and end margins
                // stretches the button across the parent, less those margins.
                acceptBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.ColorOverlay_PrimaryToSecondaryLight) {
                    setText(R.string.sdk_auth_agreement_btn_text)
                    id = R.id.auth_accept_btn

                }.lparams(matchConstraint, wrapContent)

                // Cloning copies the current layout params of every child, so it must run after
                // all children are added. Views added later would not be in the set.
                val set = _ConstraintSet()
                set.clone(this)

                set.apply {
                    cancelBtn.connect(SideSideViewId(TOPS, parentId))
                    cancelBtn.connect(SideSideViewId(ENDS, parentId))

                    graphicBackgroundIv.connect(SideSideView(SideSide(TOP, BOTTOM), cancelBtn))
                    graphicBackgroundIv.connect(SideSideViewId(STARTS, parentId))

                    titleTv.connect(SideSideViewId(STARTS, parentId))
                    titleTv.connect(SideSideView(SideSide(TOP, BOTTOM), graphicBackgroundIv))

                    paragraphTextTv.connect(SideSideView(SideSide(TOP, BOTTOM), titleTv))
                    paragraphTextTv.connect(SideSideViewId(STARTS, parentId))
                    paragraphTextTv.connect(SideSideViewId(ENDS, parentId))

                    acceptBtn.connect(SideSideViewId(BOTTOMS, parentId))
                    // HORIZONTAL ties both the start and end sides to the parent. Together with
                    // the matchConstraint width, this spans the button across the screen.
                    acceptBtn.connect(SideSideViewId(HORIZONTAL, parentId))
                    acceptBtn.connect(SideSideView(SideSide(TOP, BOTTOM), paragraphTextTv))
                    // keep the accept button pinned to the bottom when content is short
                    setVerticalBias(acceptBtn.id, 1F)

                    // The merchant badge is anchored to the top-start corner of the graphic, so it
                    // overlaps the graphic instead of sitting below it.
                    merchantIconLayout.connect(SideSideView(STARTS, graphicBackgroundIv))
                    merchantIconLayout.connect(SideSideView(TOPS, graphicBackgroundIv))
                    setMargin(merchantIconLayout.id, START, dip(8))
                    setMargin(merchantIconLayout.id, END, dip(8))

                    // A padding of 12dp inside the 55dp frame leaves a 31dp square for the
                    // merchant icon.
                    merchantIconIv.setPadding(dip(12), dip(12), dip(12), dip(12))

                    // The logo badge follows the merchant badge horizontally. A 28dp top margin
                    // drops it below the merchant badge's top edge.
                    zipIconLayout.connect(SideSideView(SideSide(START, END), merchantIconLayout))
                    zipIconLayout.connect(SideSideView(TOPS, graphicBackgroundIv))
                    setMargin(zipIconLayout.id, START, dip(16))
                    setMargin(zipIconLayout.id, TOP, dip(28))

                    // A padding of 18dp inside the 75dp frame leaves a 39dp square for the logo.
                    zipIconIv.setPadding(dip(18), dip(18), dip(18), dip(18))

                    // The top margin equals the global top window inset, so the cancel button
                    // clears whatever occupies the top of the window.
                    setMargin(cancelBtn.id, TOP, globalTopWindowInset)
                    setMargin(cancelBtn.id, END, dip(12))

                    setMargin(graphicBackgroundIv.id, TOP, dip(24))
                    setMargin(graphicBackgroundIv.id, START, dip(24))
                    setMargin(graphicBackgroundIv.id, END, dip(24))

                    // This is padding set on the view itself, not a margin in the set, so the gap
                    // falls inside the title's bounds.
                    titleTv.topPadding = dip(32)
                    setMargin(titleTv.id, START, dip(24))
                    setMargin(titleTv.id, END, dip(24))

                    paragraphTextTv.horizontalPadding = dip(24)
                    setMargin(paragraphTextTv.id, TOP, dip(16))

                    setMargin(acceptBtn.id, START, dip(24))
                    setMargin(acceptBtn.id, END, dip(24))
                    setMargin(acceptBtn.id, TOP, dip(32))
                    setMargin(acceptBtn.id, BOTTOM, dip(32))
                }
                // Writes every connection and margin back onto this layout. Without this call,
                // none of the constraints above take effect.
                set.applyTo(this)
            }
        }
    }

}
