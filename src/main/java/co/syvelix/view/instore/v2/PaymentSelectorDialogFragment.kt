/*
 * Shows a bottom sheet that lets the user pick an in-store payment method: a barcode or a
 * card-based option. A shared view model emits a pair of card flags, and each emission is rendered
 * through setupViewState. In onStart, throttled click streams log an event and then either pass
 * the stored InStoreModel to barcode polling, open the Google Pay app, or clear the in-store state
 * and emit a deep link. Create the fragment with getInstance so that instoreModel is set before
 * any click reads it.
 */
package co.syvelix.view.instore.v2

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.Observable
import co.syvelix.R
import co.syvelix.data.model.pojo.instore.InStoreModel
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.logEvent
import co.syvelix.util.throttleClicks
import co.syvelix.util.isGooglePayInstalled
import co.syvelix.util.launchGooglePayApp
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.toDeeplinkUri
import co.syvelix.view.tapandzip.TapAndZipViewModel
import co.syvelix.view.tapandzip.isCardActivated
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PaymentSelectorDialogFragment : AbstractDialogFragment(), PaymentSelectorUI by PaymentSelectorUIImpl() {

    /**
     * Both view models come from Koin's sharedViewModel, so they are scoped to the host activity
     * and shared with its other screens.
     */
    private val newInStoreViewModel by sharedViewModel<NewInStoreViewModel>()
    private val tapAndZipViewModel by sharedViewModel<TapAndZipViewModel>()

    override val trackingPageName: String = "instore_pay_with_popup"

    private var instoreModel: InStoreModel by FragmentArgumentDelegate()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first element of the pair is read as activated and the second as provisioned; the
        // view is rebuilt on every emission.
        lifecycleSubscribe(tapAndZipViewModel.cardEnableStateObservable) {
            setupViewState(
                PaymentSelectorViewData(
                    hasCardActivated = it.first,
                    hasCardProvisioned = it.second
                )
            )
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubscribe(
            instoreBarcodeOptionCL.throttleClicks()
                .doOnNext { logEvent(label = "In-store barcode") }
        ) {
            // The InStoreModel is handed over so polling runs in the shared view model, and then
            // the sheet closes.
            newInStoreViewModel.startBarcodePollingSubject.onNext(instoreModel)
            dismiss()
        }

        lifecycleSubscribe(
            tapAndZipOptionCL.throttleClicks()
                .doOnNext { logEvent(label = "Tap & Zip", value = "provisioned") }
        ) {
            // Only this branch dismisses the sheet; the other branch leaves closing to whatever
            // handles the deep link.
            if (requireContext().isGooglePayInstalled()) {
                requireContext().launchGooglePayApp()
                dismiss()
            } else {
                newInStoreViewModel.clearInstoreStateSubject.onNext(Unit)
                nav.deepLinkHandlingSubject.onNext(Route.TAP_AND_ZIP.toDeeplinkUri())
            }
        }
        lifecycleSubscribe(
            Observable.merge(
                tapAndZipMaskView.throttleClicks(),
                tapAndZipEnableBtn.throttleClicks()
            ).flatMap {
                // take(1) reads the current card state once per tap. Without it, each earlier tap
                // would keep a live inner stream, and every later state change would fire
                // navigation again.
                tapAndZipViewModel.cardEnableStateObservable.map { it.isCardActivated() }
                    .take(1)
            }.doOnNext {
                logEvent(
                    label = "Tap & Zip",
                    value = "not provisioned"
                )
            }
        ) {
            newInStoreViewModel.clearInstoreStateSubject.onNext(Unit)
            // When isCardActivated returns true, the user goes to the activation route; otherwise
            // they go to the general route.
            if (it) {
                nav.deepLinkHandlingSubject.onNext(Route.TAP_AND_ZIP_ACTIVATE.toDeeplinkUri())
            } else {
                nav.deepLinkHandlingSubject.onNext(Route.TAP_AND_ZIP.toDeeplinkUri())
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext()) {
            /**
             * Setup runs inside setContentView because design_bottom_sheet, the sheet container in
             * BottomSheetDialog's layout, only exists once content is set.
             */
            override fun setContentView(view: View) {
                super.setContentView(view)

                isCancelable = true
                val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
                val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                // The sheet opens fully expanded, and skipCollapsed makes a downward drag hide it
                // instead of stopping at the peek height.
                setOnShowListener { bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED) }
                bottomSheetBehavior.skipCollapsed = true
                bottomSheetBehavior.isFitToContents = true
            }
        }
    }

    companion object {
        /**
         * The model is assigned after construction, through the delegated property.
         */
        fun getInstance(instoreModel: InStoreModel): PaymentSelectorDialogFragment =
            PaymentSelectorDialogFragment()
                .apply {
                    this.instoreModel = instoreModel
                }
    }
}
