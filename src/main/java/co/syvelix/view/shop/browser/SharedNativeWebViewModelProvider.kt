/*
 * Gets the NativeWebViewModel held in the hosting activity's ViewModel store, so fragments in one
 * activity and the activity itself share an instance.
 */
package co.syvelix.view.shop.browser

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import co.syvelix.view.webview.custom.NativeWebViewModel

/**
 * A non-null key selects a separately keyed instance in that store; null falls back to the class's
 * default key.
 */
internal class SharedNativeWebViewModelProvider(
        private val owner: LifecycleOwner,
        private val key: String?) : () -> NativeWebViewModel {
    /**
     * A fragment owner resolves to its activity, which throws if the fragment is not attached; any
     * owner that is neither fragment nor activity throws UnsupportedOperationException.
     */
    override fun invoke() =
            when (owner) {
                is Fragment -> owner.requireActivity()
                is FragmentActivity -> owner
                else -> throw UnsupportedOperationException("View model can only be used by fragment or activity")
            }.let { activity ->
                ViewModelProvider(activity).let { provider ->
                    key?.let { provider.get(it, NativeWebViewModel::class.java) }
                            ?: provider.get(NativeWebViewModel::class.java)
                }
            }
}
