/*
 * Shows a bottom sheet saying a product's payment method has expired, with options to close it or
 * open that product's payment methods. The views come from a PaymentMethodExpiredUIImpl delegate
 * built in onCreateView and exposed through forwarding properties, so onStart can fill in text and
 * wire clicks only after they exist. The BottomSheetDialog opens fully expanded, cannot be hidden
 * by dragging and ignores taps outside it.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoContext

class PaymentMethodExpiredDialogFragment : AbstractDialogFragment() ,
    PaymentMethodExpiredUI<PaymentMethodExpiredDialogFragment>,
    RetrofitLifecycleOwner {
    private val uiDelegate = PaymentMethodExpiredUIImpl()

    /**
     * Set by newInstance; onStart reads it for both the description text and the navigation
     * target.
     */
    var product: ProductType by FragmentArgumentDelegate()

    companion object {
        fun newInstance(product: ProductType) =
            PaymentMethodExpiredDialogFragment()
                .apply {
                    this.product = product
                }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onStart() {
        super.onStart()
        paymentExpiryDescText.text =
            getString(R.string.payment_expire_desc, getString(product.stringRes))
        closeText.throttleClicks().lifecycleSubscribe {
            dismiss()
        }
        // Dismisses first, then emits WebViewNavParams with PAYMENT_METHODS on nav's
        // productWebViewNavigationSubject, so subscribers open the payment-methods web view for
        // this product.
        paymentExpiryButton.throttleClicks().lifecycleSubscribe {
            dismiss()
            nav.productWebViewNavigationSubject
                .onNext(WebViewNavParams(product, WebViewNavItemType.PAYMENT_METHODS))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext()) {
            /**
             * Configured here because the bottom-sheet container and its behaviour exist only once
             * the content is placed in the dialog; the !! and the casts below throw if the view is
             * not hosted that way.
             */
            override fun setContentView(view: View) {
                super.setContentView(view)

                val window = this.findViewById<View>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from(window!!)
                setOnShowListener {
                    // Expanding on show, together with skipCollapsed, keeps the sheet from opening
                    // at its peek height.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
                behavior.skipCollapsed = true
                behavior.isFitToContents = true
                setCanceledOnTouchOutside(false)

                (((view.parent as View).layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<*>).apply {
                    isFitToContents = true
                }

                val bottomSheetView = view.parent as View
                BottomSheetBehavior.from(bottomSheetView).apply {
                    isHideable = false
                    setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            // Each state change resets the peek height to the sheet's current full
                            // height, so a collapsed sheet still shows all of the content.
                            peekHeight = bottomSheet.height
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        }
                    })
                }
            }
        }
    }

    override fun createView(ui: AnkoContext<PaymentMethodExpiredDialogFragment>) =
        uiDelegate.createView(ui)

    /**
     * These forward to the delegate's views and are usable only after createView has run.
     */
    override val closeText: TextView
        get() = uiDelegate.closeText
    override val errorIv: ImageView
        get() = uiDelegate.errorIv
    override val paymentExpiryButton: MaterialButton
        get() = uiDelegate.paymentExpiryButton
    override val paymentExpiryDescText: TextView
        get() = uiDelegate.paymentExpiryDescText
    override val paymentExpiryTitle: TextView
        get() = uiDelegate.paymentExpiryTitle
}
