/*
 * Shows the screen reached after too many PIN attempts. The view is built through the delegated
 * TooManyPinAttemptsUIImpl, and the action button's tracked clicks are sent to the host activity's
 * back handling.
 */
package co.syvelix.view.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment

import org.jetbrains.anko.AnkoContext

class TooManyPinAttemptsFragment : AbstractFragment(), TooManyPinAttemptsUI by TooManyPinAttemptsUIImpl() {

    override val trackingPageName: String = "too_many_pin_attempts"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(requireActivity(), this))
    }

    override fun onStart() {
        super.onStart()

        // By onStart, onCreateView has already built actionButton. The cast assumes the host
        // activity is an AbstractActivity.
        lifecycleSubscribe(actionButton.trackedClicks()) {
            (requireActivity() as AbstractActivity).onBackPressed()
        }
    }
}
