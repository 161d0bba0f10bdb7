/*
 * Gets MainViewModel from the activity-scoped ViewModelProvider whether the owner is an activity
 * or a fragment, so fragments share their activity's instance. A non-null key selects a separate
 * keyed instance.
 */
package co.syvelix.view.instore.v2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import co.syvelix.view.main.MainViewModel

internal class ShareMainViewModel(private val owner: LifecycleOwner, private val key: String?) : Function0<MainViewModel> {
    override operator fun invoke(): MainViewModel = with(owner) {
            // Any other owner type throws UnsupportedOperationException, and a fragment that is
            // not attached makes requireActivity throw.
            when(this) {
                is FragmentActivity -> if(key != null) ViewModelProvider(this).get(key, MainViewModel::class.java) else ViewModelProvider(this).get(MainViewModel::class.java)
                is Fragment -> if(key != null) ViewModelProvider(requireActivity()).get(key, MainViewModel::class.java) else ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
                else -> throw UnsupportedOperationException("View model can only be used by fragment or activity")
            }
    }
}
