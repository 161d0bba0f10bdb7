/*
 * Shows the merchant's name and icon and passes the user's accept or cancel choice to the host
 * activity through ClientAuthListenerCallback. Layout and view fields come from the delegated
 * ClientAuthAgreementImpl; onCreateView fills its merchant fields from the arguments before
 * building the view, and onStart wires the two buttons.
 */
package co.syvelix.view.sdk

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.view.base.AbstractFragment

import org.jetbrains.anko.AnkoContext

class ClientAuthAgreementFragment : AbstractFragment(), ClientAuthAgreementUi by ClientAuthAgreementImpl() {

    // Kept in the arguments, so the fragment that the system recreates shows the same merchant
    private var merchantNameArgument: String by FragmentArgumentDelegate()
    private var merchantIconArgument: ByteArray by FragmentArgumentDelegate()

    // The host activity, so a fragment that the system recreates answers the new activity
    val listener: ClientAuthListenerCallback
        get() = requireActivity() as ClientAuthListenerCallback

    override fun onStart() {
        super.onStart()
        // acceptBtn and cancelBtn are set by createView, so this depends on onCreateView having
        // run first.
        lifecycleSubscribe(acceptBtn.trackedClicks()) {
            listener.complete()
        }
        lifecycleSubscribe(cancelBtn.trackedClicks()) {
            listener.cancel()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        merchantName = merchantNameArgument
        // The icon is stored as bytes in the arguments and decoded again each time the view is
        // created.
        merchantIcon = BitmapDrawable(resources, BitmapFactory.decodeByteArray(merchantIconArgument, 0, merchantIconArgument.size))
        return createView(AnkoContext.create(requireContext(), this))
    }

    interface ClientAuthListenerCallback {
        fun complete()
        fun cancel()
    }

    companion object {
        /**
         * Use this instead of the constructor so both values land in the arguments through
         * FragmentArgumentDelegate.
         */
        fun newInstance(merchantName: String, merchantIcon: ByteArray): ClientAuthAgreementFragment {
            val fragment = ClientAuthAgreementFragment()
            fragment.merchantNameArgument = merchantName
            fragment.merchantIconArgument = merchantIcon
            return fragment
        }
    }
}
