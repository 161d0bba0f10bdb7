/*
 * Fragment that builds its view through a delegated SettingsContainerUiImpl and gives
 * BaseSettingsFragment as its base fragment. Because the delegate expression is evaluated once per
 * construction, each fragment instance has its own UI object and childContainer.
 */
package co.syvelix.view.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.util.ZipLogger
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.ChildNavControllerFragment

import org.jetbrains.anko.AnkoContext

class SettingsContainerFragment : ChildNavControllerFragment(),
        SettingsContainerUi by SettingsContainerUiImpl(), ZipLogger {
    override val trackingPageName: String = "settings"

    override fun baseFragmentFactory(): AbstractFragment =
            BaseSettingsFragment()

    /**
     * createView also assigns childContainer, so that frame is reachable only after this method
     * has run.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))
}
