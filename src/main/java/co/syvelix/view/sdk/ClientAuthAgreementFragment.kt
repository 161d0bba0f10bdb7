package co.syvelix.view.sdk

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.view.base.AbstractFragment

import org.jetbrains.anko.AnkoContext

class ClientAuthAgreementFragment(
    override var merchantName: String,
    override var merchantIcon: Drawable,
    val listener: ClientAuthListenerCallback
) : AbstractFragment(), ClientAuthAgreementUi by ClientAuthAgreementImpl(merchantName, merchantIcon) {

    override fun onStart() {
        super.onStart()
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
    ): View? = createView(AnkoContext.create(requireContext(), this))

    interface ClientAuthListenerCallback {
        fun complete()
        fun cancel()
    }

    companion object {
        fun newInstance(merchantName: String, merchantIcon: Drawable, listener: ClientAuthListenerCallback): ClientAuthAgreementFragment {
            return ClientAuthAgreementFragment(merchantName, merchantIcon, listener)
        }
    }
}
