/*
 * Hosts the rewards screen. RewardContainerFragment gets its layout and childContainer from a
 * RewardContainerUIImpl it delegates to, and gives RewardOverviewFragment to the parent class
 * through baseFragmentFactory.
 */
package co.syvelix.view.reward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.ChildNavControllerFragment
import co.syvelix.view.reward.overview.RewardOverviewFragment

import org.jetbrains.anko.AnkoContext

class RewardContainerFragment : ChildNavControllerFragment(),
    RewardContainerUI by RewardContainerUIImpl() {

    override fun baseFragmentFactory(): AbstractFragment {
        return RewardOverviewFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The delegate sets childContainer while this builds the view, so read it only after
        // onCreateView has run.
        return createView(AnkoContext.Companion.create(requireContext(), this))
    }

}
