/*
 * Shows the receipt screen for an in-store payment. newInstance stores the product, amount and
 * optional store name. onStart fills the labels, routes both the Done button and back press to
 * close, and asks the shared view model to refresh the wallet overview. The detail line is
 * formatted from a string resource, then cut apart and rebuilt as a spannable so the amount and
 * store name show in teal.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.view.BackPressCallback
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.defaultZipLocale
import co.syvelix.view.common.toDollarString
import co.syvelix.view.instore.v2.NewInStoreViewModel
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.text.SimpleDateFormat
import java.util.Calendar

class PaymentSuccessFragment : AbstractFragment(),
    PaymentSuccessFragmentUI by PaymentSuccessFragmentUIImpl() {

    /**
     * Product and amount go through FragmentArgumentDelegate, while storeName is a plain field set
     * only by newInstance.
     */
    private var product: ProductType by FragmentArgumentDelegate()
    private var amount: Double by FragmentArgumentDelegate()
    private var storeName: String? = null

    override val trackingPageName = "instore_receipt"
    override val shouldHideBottomBar = true
    /**
     * Koin's sharedViewModel scopes this to the host activity, so it is shared with other
     * fragments there.
     */
    private val newInStoreViewModel: NewInStoreViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this, false))

    override fun onStart() {
        super.onStart()
        setContent()
        lifecycleSubscribe(doneTv.trackedClicks(label = "Done")) { close() }
        // Back press is routed to close, so it acts the same as Done.
        nav.overrideNextBackPress = BackPressCallback(this) { close() }
        newInStoreViewModel.refreshWalletOverview()
    }

    private fun close() {
        parentChildNav.popFullBackStackSubject.onNext(Unit)
    }

    private fun setContent() {
        paymentAccountTv.text = getString(product.labelRes)
        paymentDetailTv.text =
            getString(
                R.string.payment_detail,
                amount,
                storeName ?: ""
            )

        paymentDateTv.text = getDateTime()

        // Relies on the formatted text containing both "$" and "from". The text before the first
        // "$" and the text from the first "from" onward are kept as plain pieces.
        with(paymentDetailTv) {
            val grayText =
                text.subSequence(
                    startIndex = 0,
                    endIndex = text.indexOf("$")
                ).toString()
            val grayText2 =
                text.subSequence(
                    startIndex = text.indexOf("from"),
                    endIndex = text.length
                ).toString()
            text = SpannableStringBuilder().apply {
                append(grayText)
                /**
                 * color
                 */
                val teal = ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.zipTeal
                    )
                )
                // start and end bracket the amount just appended. For example, a 10-character
                // prefix followed by a 6-character amount gives a span from 10 to 16.
                var start = length
                append(amount.toDollarString())
                var end = length
                // INCLUSIVE_EXCLUSIVE colours text later inserted at start but not text inserted
                // at end.
                setSpan(teal, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                // add in store name
                storeName?.let {
                    // Only when a store name exists are " to" and the teal name placed between the
                    // amount and the trailing text.
                    append(" ${getString(R.string.to)}")
                    val tealStoreName = ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.zipTeal
                        )
                    )
                    start = length
                    append(storeName)
                    end = length
                    setSpan(tealStoreName, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                append(" $grayText2")
                // The product's stringRes text follows the "from" part directly, with no
                // separator.
                append(getString(product.stringRes))
            }
        }
    }

    companion object {
        fun newInstance(product: ProductType, amount: Double, storeName: String?) =
            PaymentSuccessFragment().apply {
                this.product = product
                this.amount = amount
                this.storeName = storeName
            }
    }

    /**
     * Formats the current device time with defaultZipLocale as day, short month, year, "at", then
     * 12-hour time.
     */
    private fun getDateTime(): String {
        val formatter = SimpleDateFormat("d MMM yyyy 'at' h:mm a", defaultZipLocale)
        val cal = Calendar.getInstance()
        return formatter.format(cal.time)
    }
}
