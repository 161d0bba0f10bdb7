/*
 * Reacts to back stack changes in MainActivity's fragment manager. After a pop it restores status
 * bar styling and visibility for the new top fragment, and it shows the bottom bar when the stack
 * empties outside the in-store tab.
 */
package co.syvelix.view.main

import androidx.fragment.app.FragmentManager

import co.syvelix.R

class BackStackChangedListener(
    private val manager: FragmentManager,
    private val activity: MainActivity
) : FragmentManager.OnBackStackChangedListener {

    /**
     * Seeded from the manager at construction, so the first callback compares against the real
     * starting depth.
     */
    var lastEntryCount: Int = manager.backStackEntryCount

    override fun onBackStackChanged() {
        val oldEntryCount: Int = lastEntryCount
        val newEntryCount = manager.backStackEntryCount

        // some pop has happened
        if (oldEntryCount > newEntryCount) {
            activity.apply {
                topFragment?.let { frag ->
                    lightStatusBar = frag.isLightStatusBar
                    frag.userVisibleHint = true
                }
            }
        }

        // Publishing false un-hides the bottom bar. The in-store tab is left alone, even with an
        // empty stack.
        if (newEntryCount == 0 && activity.bottomNav.selectedItemId != R.id.tab_in_store) {
            activity.navModel.hideBottomBarRelay.accept(false)
        }

        // Stored last so the next callback compares against this depth. For example, going from 3
        // to 2 takes the pop branch, while going from 2 to 3 does not.
        lastEntryCount = newEntryCount
    }
}
