/*
 * Shows a bottom-sheet dialog that copies a card's number, expiry, CVC or all details to the
 * clipboard. newInstance stores the card and four tracking names as fragment arguments. The
 * tracking properties read those names lazily. CopyCardDetailsViewUIImpl builds the layout and
 * owns the buttons, which this class exposes through CopyCardDetailsViewUI. In onStart, each
 * button's tracked clicks copy its value, vibrate, show a toast and dismiss the dialog, and
 * onCreateDialog makes the sheet open fully expanded.
 */
package co.syvelix.view.shop.vcn

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import co.syvelix.R
import co.syvelix.data.model.service.CardData
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.copyToClipboard
import co.syvelix.util.customToast
import co.syvelix.util.vibrate
import co.syvelix.view.base.AbstractDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.jetbrains.anko.AnkoContext

class CopyCardDetailsDialogFragment : AbstractDialogFragment(),
CopyCardDetailsViewUI<CopyCardDetailsDialogFragment> {

    /**
     * Layout creation and every button reference are delegated here, so the button getters below
     * depend on createView having run.
     */
    private val viewUiImpl = CopyCardDetailsViewUIImpl<CopyCardDetailsDialogFragment>()
    /**
     * Backed by FragmentArgumentDelegate and assigned in newInstance, like the four override names
     * below.
     */
    var cardData: CardData by FragmentArgumentDelegate()
    var overrideTrackingAccountName: String by FragmentArgumentDelegate()
    var overrideTrackingFunnelName: String by FragmentArgumentDelegate()
    var overrideTrackingValueName: String by FragmentArgumentDelegate()
    var overrideTrackingPageName: String by FragmentArgumentDelegate()

    /**
     * Lazy, so the argument is read once on first access; assigning overrideTrackingAccountName
     * afterwards does not change this value.
     */
    override val trackingAccountName: String by lazy { overrideTrackingAccountName }

    override val trackingFunnelName: String by lazy { overrideTrackingFunnelName }

    override val trackingValueName: String by lazy { overrideTrackingValueName }

    override val trackingPageName: String by lazy { overrideTrackingPageName }

    companion object {

        /**
         * Note that the overrideTrackingValue parameter is stored as overrideTrackingValueName.
         */
        fun newInstance(
                cardData: CardData,
                overrideTrackingAccountName: String,
                overrideTrackingFunnelName: String,
                overrideTrackingValue: String,
                overrideTrackingPageName: String
        ): CopyCardDetailsDialogFragment {

            val copyCardDetailsDialogFragment = CopyCardDetailsDialogFragment()
            copyCardDetailsDialogFragment.cardData = cardData
            copyCardDetailsDialogFragment.overrideTrackingAccountName = overrideTrackingAccountName
            copyCardDetailsDialogFragment.overrideTrackingFunnelName = overrideTrackingFunnelName
            copyCardDetailsDialogFragment.overrideTrackingValueName = overrideTrackingValue
            copyCardDetailsDialogFragment.overrideTrackingPageName = overrideTrackingPageName
            return copyCardDetailsDialogFragment
        }
    }

    /**
     * Empty override, so no page view is logged for this dialog.
     */
    override fun logPageView() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onStart() {
        super.onStart()
        // Pairs each button with the value it copies; each button's tag must be a
        // CopyCardViewMeta, or the cast below throws.
        listOf(
                copyCardNumberTV to cardData.cardNumber,
                copyExpiryTV to cardData.displayExpiry,
                copyCvcTV to cardData.cvv,
                copyAllDetails to cardData.allDetails
        ).forEach { (field, value) ->
            val (trackingName, clipDataLabel) = field.tag as CopyCardViewMeta
            // The tag's trackingName becomes the click's tracking value, and clipDataLabel labels
            // the copied clip.
            lifecycleSubscribe(field.trackedClicks(value = trackingName)) {
                requireContext().apply {
                    copyToClipboard(clipDataLabel, value)
                    vibrate()
                }
                customToast(R.string.card_copied_message)
                // Every copy action closes the dialog after one click.
                dismiss()
            }
        }

        lifecycleSubscribe(cancelCopy.trackedClicks(value = "copy_details_cancel")) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return object : BottomSheetDialog(requireContext()) {
            override fun setContentView(view: View) {
                super.setContentView(view)

                // Show the sheet fully expanded and skip the collapsed state
                val bottomSheetView = findViewById<View>(R.id.design_bottom_sheet)
                // The !! throws if the sheet container with id design_bottom_sheet is not found
                // after the content is set.
                val dialogBehavior = BottomSheetBehavior.from<View>(bottomSheetView!!)
                // The expanded state is applied when the dialog is shown, and skipCollapsed keeps
                // the sheet from settling in the collapsed state.
                setOnShowListener { dialogBehavior.state = BottomSheetBehavior.STATE_EXPANDED }
                dialogBehavior.skipCollapsed = true
                dialogBehavior.isFitToContents = true
            }
        }
    }

    override fun createView(ui: AnkoContext<CopyCardDetailsDialogFragment>): View = viewUiImpl.createView(ui)

    override val cancelCopy: Button get() = viewUiImpl.cancelCopy
    override val copyCardNumberTV: Button get() = viewUiImpl.copyCardNumberTV
    override val copyCvcTV: Button get() = viewUiImpl.copyCvcTV
    override val copyExpiryTV: Button get() = viewUiImpl.copyExpiryTV
    override val copyAllDetails: Button get() = viewUiImpl.copyAllDetails
}
