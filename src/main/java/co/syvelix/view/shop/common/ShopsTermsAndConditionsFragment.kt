/*
 * Shows the shops terms and conditions screen, whose views come from the delegated Anko UI built
 * in onCreateView. onStart fills the list from a string array resource and wires the three click
 * streams. Image taps push a full-screen video fragment, and Continue pushes a card dialog, both
 * through the chosen navigation model.
 */
package co.syvelix.view.shop.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.syvelix.R
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.throttleClicks
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.widgets.FullScreenVideoPlayerFragment
import co.syvelix.view.common.widgets.ZipStyledNumberedListAdapter
import co.syvelix.view.shop.vcn.ShopCardDialogFragment
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import org.jetbrains.anko.AnkoContext

class ShopsTermsAndConditionsFragment :
    AbstractFragment(), ShopsTermsAndConditionsUi by ShopsTermsAndConditionsUiImpl() {

    override val shouldHideBottomBar: Boolean = true

    /**
     * Chosen once on first access; later changes to isContainerNav do not switch the model.
     */
    private val navigationModel: NavigationViewModel by lazy {
        if (isContainerNav) nav else parentChildNav
    }

    /**
     * These subscriptions are made again on every start, not once per view.
     */
    override fun onStart() {
        super.onStart()

        listItemsRv.adapter = ZipStyledNumberedListAdapter(
            resources.getStringArray(R.array.shop_terms_and_conditions_content_visa).asList()
        )

        lifecycleSubscribe(toolbar.navigationClicks()) {
            (requireActivity() as AbstractActivity).onBackPressed()
        }

        lifecycleSubscribe(imageView.throttleClicks()) {
            navigationModel.fragmentSubject.onNext(
                FullScreenVideoPlayerFragment.newInstance(R.raw.shops_onboarding_video)
            )
        }

        lifecycleSubscribe(continueBtn.trackedClicks()) {
            // The agreement flag is stored before navigating back, so it is set even if the dialog
            // emission fails.
            UserPreferences.hasAgreedToShopsTermsAndConditions = true
            navigateBack()

            // show the modal dialog
            navigationModel.dialogFragmentSubject.onNext(
                ShopCardDialogFragment
                    .newInstance("shop")
            )

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The Anko context is bound to this fragment so the delegated UI's createView can build
        // the view tree.
        return createView(AnkoContext.create(requireContext(), this))
    }
}
