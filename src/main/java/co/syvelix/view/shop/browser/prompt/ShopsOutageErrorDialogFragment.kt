/*
 * Shows a dismissible outage error dialog whose title and body strings are passed in through
 * newInstance and stored as fragment arguments. The layout and its views come from a
 * ShopsOutageErrorDialogFragmentUIImpl delegate, and the fragment's view properties simply forward
 * to it. The view is built in onCreateView, its text is filled in onViewCreated, and the click
 * handler is attached in onStart, so views are only touched after they exist.
 */
package co.syvelix.view.shop.browser.prompt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import co.syvelix.R
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.view.base.AbstractDialogFragment

import com.jakewharton.rxbinding3.view.clicks

import org.jetbrains.anko.AnkoContext

class ShopsOutageErrorDialogFragment:
    AbstractDialogFragment(),
    ShopsOutageErrorDialogFragmentUI<ShopsOutageErrorDialogFragment>,
    RetrofitLifecycleOwner {

    /**
     * Set through newInstance and read in onViewCreated to fill the title and body views.
     */
    var titleMessage: String by FragmentArgumentDelegate()
    var bodyMessage: String by FragmentArgumentDelegate()
    private val uiDelegate = ShopsOutageErrorDialogFragmentUIImpl()
    override val trackingPageName: String
        get() = "shop_anywhere_outage"

    companion object {
        fun newInstance(
            errorMessageTitle: String,
            errorMessageBody: String
        ): ShopsOutageErrorDialogFragment {
            return ShopsOutageErrorDialogFragment().apply {
                titleMessage = errorMessageTitle
                bodyMessage = errorMessageBody
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The view getters below only work after this call, because the delegate creates its views
        // here.
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onStart() {
        super.onStart()
        // Tapping done closes the dialog; the subscription is made on every start and tied to the
        // fragment's lifecycle through lifecycleSubscribe.
        lifecycleSubscribe(doneButton.clicks()) {
            dismiss()
        }
    }

    override fun createView(ui: AnkoContext<ShopsOutageErrorDialogFragment>): View = uiDelegate.createView(ui)
    override val bodyTextTv: TextView
        get() = uiDelegate.bodyTextTv
    override val doneButton: Button
        get() = uiDelegate.doneButton
    override val emojiHolderTv: TextView
        get() = uiDelegate.emojiHolderTv
    override val titleTextTv: TextView
        get() = uiDelegate.titleTextTv

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleTextTv.text = titleMessage
        bodyTextTv.text = bodyMessage
        // The button label is set here in code and replaces any text the delegate's layout gave
        // it.
        doneButton.text = requireContext().getString(R.string.got_it_button)
    }
}
