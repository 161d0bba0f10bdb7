/*
 * Shows a bottom-sheet dialog whose layout is built by a ShopsMerchantDialogUIImpl delegate, logs
 * a page view labelled with the domain of loadingUrl, and dismisses itself when the done button is
 * clicked. newInstance sets loadingUrl; onCreateView builds the view through createView, which
 * forwards to the delegate; onStart then subscribes to the button that the delegate created.
 * onCreateDialog shapes the sheet so it opens fully expanded.
 */
package co.syvelix.view.shop.browser.prompt

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.util.EventType
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.domainName
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractDialogFragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoContext

class ShopsMerchantDialogFragment : AbstractDialogFragment(),
    ShopsMerchantDialogUI<ShopsMerchantDialogFragment>,
    RetrofitLifecycleOwner {

    /**
     * Owns the views; doneButton reads from it, so the button exists only after createView.
     */
    private val delegate0 = ShopsMerchantDialogUIImpl()

    var loadingUrl: String by FragmentArgumentDelegate()

    override val trackingPageName = "shop_anywhere_browser_merchant_on_loop"

    override fun logPageView() {
        logEvent(
            eventType = EventType.PAGE_VIEW,
            label = loadingUrl.domainName
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onStart() {
        super.onStart()
        // Subscribed in onStart, after onCreateView has built the button through the delegate.
        doneButton.trackedClicks().lifecycleSubscribe {
            dismiss()
        }
    }

    override fun createView(ui: AnkoContext<ShopsMerchantDialogFragment>): View = delegate0.createView(ui)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext()) {
            override fun setContentView(view: View) {
                super.setContentView(view)

                // Looked up after super.setContentView, since BottomSheetDialog places the content
                // inside its sheet container there.
                val sheet = findViewById<View>(R.id.design_bottom_sheet)
                val bottomSheetBehavior = BottomSheetBehavior.from(sheet)

                // Expanding on show opens the whole content at once; skipCollapsed makes a
                // downward drag hide the sheet instead of stopping at the collapsed height.
                setOnShowListener {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }

                bottomSheetBehavior.skipCollapsed = true
                bottomSheetBehavior.isFitToContents = true
            }
        }
    }

    companion object {
        fun newInstance(loadingUrl: String): ShopsMerchantDialogFragment {
            return ShopsMerchantDialogFragment().apply {
                this.loadingUrl = loadingUrl
            }
        }
    }

    override val doneButton: MaterialButton get() = delegate0.doneButton
}
