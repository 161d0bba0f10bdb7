/*
 * Shows the accounts held by the activity-scoped CheckoutViewModel as a vertical list and wires
 * the top bar. renderViews builds the list, and bindViewEvents handles cancel and back. Picking an
 * account does not close the flow; the adapter callback pops back to the previous screen. Cancel
 * and back each log a tracking event before they act.
 */
package co.syvelix.sdk.intra.internal.ui.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.sdk.core.internal.helper.ext.finishWithCancel
import co.syvelix.sdk.core.internal.helper.ext.requireViewById
import co.syvelix.sdk.core.internal.ui.base.AbstractFragment
import co.syvelix.sdk.core.internal.ui.common.widget.recyclerview.PaddedDividerItemDecoration
import co.syvelix.sdk.intra.R
import com.google.android.material.button.MaterialButton

/**
 * [AbstractFragment] to select Account to in checkout flow.
 */
internal class SelectAccountFragment : AbstractFragment() {

    // Shared with the hosting activity's view model store
    private val checkoutViewModel: CheckoutViewModel by lazy {
        // The owner is always this fragment, so the Fragment branch resolves the hosting activity.
        // requireActivity throws if the fragment is not attached, so first access must come after
        // attachment.
        val owner: LifecycleOwner = this
        val activity: FragmentActivity = when (owner) {
            is Fragment -> owner.requireActivity()
            is FragmentActivity -> owner
            else -> throw UnsupportedOperationException("View model can only be used by fragment or activity")
        }
        ViewModelProvider(activity).get(CheckoutViewModel::class.java)
    }
    override val trackingPage: ZipSDKAnalyticEvent.Page = ZipSDKAnalyticEvent.Page.ACCOUNT_SELECTOR_PAGE

    /**
     * Each of these getters looks the view up again on every access, so they only work while the
     * fragment's view exists.
     */
    private val checkoutRV: RecyclerView
        get() = requireViewById(R.id.rv_checkout_account_list)
    private val cancelButton: MaterialButton
        get() = requireViewById(R.id.button_top_bar_cancel)
    private val backButton: MaterialButton
        get() = requireViewById(R.id.button_top_bar_back)
    private val guideline: Guideline
        get() = requireViewById(R.id.guideline)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.co_syvelix_fragment_select_account, container, false)
    }

    override fun renderViews() {
        super.renderViews()
        // Reads the view once into a local so the steps below do not repeat the lookup.
        val checkoutRV = checkoutRV
        checkoutRV.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        guideline.setGuidelineBegin(0)
        // The decoration is told not to skip the last item.
        checkoutRV.addItemDecoration(PaddedDividerItemDecoration(requireContext(), skipLastItem = false))
        // Binding select account adapter to list of Account.
        checkoutRV.adapter = AccountAdapter(
            flowType = FlowType.CHECKOUT,
            listener = {
                requireActivity().onBackPressed()
            }).apply {
            // The adapter receives the view model's accounts list as it is at render time.
            accounts = checkoutViewModel.accounts
        }
    }

    override fun bindViewEvents() {
        // Cancel button
        cancelButton.clicks {
            // Tracks before finishing so the event is recorded while the activity is still open.
            trackUserAction(label = "Cancel")
            requireActivity().finishWithCancel()
        }

        // Back button
        backButton.clicks {
            trackUserAction(label = "Go back")
            // The same back navigation that the account adapter's listener triggers.
            requireActivity().onBackPressed()
        }
    }
}
