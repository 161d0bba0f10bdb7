/*
 * Builds the dialog's vertical column of five full-width material buttons with Anko and exposes
 * them through the CopyCardDetailsViewUI properties. createView must run before any of those
 * properties is read, because each is a lateinit assigned only while the layout is built. Four
 * copy buttons carry a CopyCardViewMeta tag that pairs a tracking label with a clip data label,
 * and the cancel button carries no tag. All five share the same style, centred text and blue text
 * colour.
 */
package co.syvelix.view.shop.vcn

import android.view.View
import android.widget.Button

import androidx.fragment.app.DialogFragment

import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class CopyCardDetailsViewUIImpl<T : DialogFragment> : CopyCardDetailsViewUI<T> {

    /**
     * Assigned only inside createView; reading any of these five properties earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var copyCardNumberTV: Button
    override lateinit var copyExpiryTV: Button
    override lateinit var copyCvcTV: Button
    override lateinit var copyAllDetails: Button
    override lateinit var cancelCopy: Button

    /**
     * Returns the root vertical layout built in the AnkoContext; each call builds a fresh set of
     * views and reassigns all five properties to the new buttons.
     */
    override fun createView(ui: AnkoContext<T>) = with(ui) {
        verticalLayout {
            id = R.id.copyCardDetailsContainer
            // Reads the theme's colorBackground attribute rather than a fixed colour, so the panel
            // follows whichever theme is active.
            setBackgroundColorAttr(android.R.attr.colorBackground)

            copyCardNumberTV = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTextColorResource(R.color.zipActiveBlue)
                // The tag is the only per-button data besides the text, so click handling can read
                // both labels from the view itself without checking which button was tapped.
                tag = CopyCardViewMeta(
                    trackingLabel = "copy_card_number",
                    clipDataLabel = "virtual_card_number"
                )
                setText(R.string.copy_card_number)
            }.lparams(width = matchParent, height = wrapContent)

            copyExpiryTV = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTextColorResource(R.color.zipActiveBlue)
                tag = CopyCardViewMeta(
                    trackingLabel = "copy_expiry",
                    clipDataLabel = "virtual_card_expiry"
                )
                setText(R.string.copy_card_expiry)
            }.lparams(width = matchParent, height = wrapContent)

            copyCvcTV = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTextColorResource(R.color.zipActiveBlue)
                tag = CopyCardViewMeta(
                    trackingLabel = "copy_cvv",
                    clipDataLabel = "virtual_card_cvv"
                )
                setText(R.string.copy_CVV)
            }.lparams(width = matchParent, height = wrapContent)

            copyAllDetails = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTextColorResource(R.color.zipActiveBlue)
                tag = CopyCardViewMeta(
                    trackingLabel = "copy_all_details",
                    clipDataLabel = "virtual_card_all_details"
                )
                setText(R.string.copy_all_details)
            }.lparams(width = matchParent, height = wrapContent)

            // No tag is set here, so this button's tag stays null, unlike the four copy buttons.
            cancelCopy = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setTextColorResource(R.color.zipActiveBlue)
                setText(R.string.cancel)
            }.lparams(width = matchParent, height = wrapContent)
        }
    }
}
