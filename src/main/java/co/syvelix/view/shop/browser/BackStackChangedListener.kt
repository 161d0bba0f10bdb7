/*
 * Keeps the search page and search bar in step with the child fragment back stack, recomputing
 * both whenever an entry is pushed or popped.
 */
package co.syvelix.view.shop.browser

import androidx.fragment.app.FragmentManager
import co.syvelix.data.model.service.IOResponse

class BackStackChangedListener(val provider : BackStackChangedListenerProvider) : FragmentManager.OnBackStackChangedListener{
    override fun onBackStackChanged() {
        val hasBackStackEntries = provider.fragment.childFragmentManager.backStackEntryCount > 0
        // The second flag is true whenever the recorded web view response is anything other than
        // SUCCESS.
        provider.fragment.uiHelper.setupSearchPageUI(hasBackStackEntries, provider.fragment.webviewErrorTypeSubject.value != IOResponse.SUCCESS)
        provider.fragment.setupSearchBarUI(hasBackStackEntries)
    }
}
