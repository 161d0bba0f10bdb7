/*
 * Supplies a fresh back-stack listener on each call, bound to this provider's shop web fragment.
 */
package co.syvelix.view.shop.browser

import androidx.fragment.app.FragmentManager

class BackStackChangedListenerProvider(val fragment: ShopsWebFragment) : Function0<FragmentManager.OnBackStackChangedListener>{
    override fun invoke(): FragmentManager.OnBackStackChangedListener {
        return BackStackChangedListener(this)
    }
}
