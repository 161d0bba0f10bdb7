/*
 * Gets a MainViewModel scoped to an activity, so a fragment and its host activity share one
 * instance. A fragment resolves through requireActivity, and any other owner throws
 * UnsupportedOperationException.
 */
package co.syvelix.view.shop.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import co.syvelix.view.main.MainViewModel

private class SharedMainViewModelProvider(private val owner: LifecycleOwner, private val key: String?) :
  () -> MainViewModel {

  override fun invoke() = when (owner) {
    is Fragment -> ViewModelProvider(owner.requireActivity())
    is FragmentActivity -> ViewModelProvider(owner)
    else -> throw UnsupportedOperationException("View model can only be used by fragment or activity")
  }.run {
    // A non-null key selects a keyed instance, and a null key uses the default one.
    key?.let { get(key, MainViewModel::class.java) } ?: get(MainViewModel::class.java)
  }
}
