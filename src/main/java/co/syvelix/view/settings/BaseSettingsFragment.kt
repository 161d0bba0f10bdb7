/*
 * Builds the settings screen from a delegated UI object and links its taps to navigation. View
 * references come from BaseSettingsUi. Click streams are built in onActivityCreated and subscribed
 * in onStart, so onActivityCreated must run first for the lateinit fields to be set. Account rows
 * follow the wallet's visible products, and the referral section follows the stored referral
 * preference. Several flows wait on userVisibilityEvents emitting true, so they only act while the
 * screen is shown.
 */
package co.syvelix.view.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.syvelix.R
import co.syvelix.data.model.pojo.referfriend.ReferAFriendModel
import co.syvelix.data.model.pojo.settings.ZendeskEvent
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.ZipLogger
import co.syvelix.util.throttle
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.referfriend.v2.views.home.ReferralHomeFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import io.reactivex.Observable
import io.reactivex.rxkotlin.merge
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

/**
 * Views such as titleTv, productTypeViews and userVisibilityEvents are supplied by the
 * BaseSettingsUiImpl delegate rather than declared here.
 */
class BaseSettingsFragment : AbstractFragment(), ZipLogger, BaseSettingsUi by BaseSettingsUiImpl() {

    override val trackingPageName: String = "settings"

    private val customerRepository by inject<CustomerRepository>()

    private val walletRepository by inject<WalletRepository>()

    private val staticRepository by inject<StaticRepository>()

    /**
     * Keyed by the parent fragment's class name, so fragments under the same parent share this
     * instance. Being lazy, requireParentFragment is only called on first use, once the fragment
     * is attached.
     */
    private val tabNav by lazy { getSharedViewModel<NavigationViewModel>(key = requireParentFragment().javaClass.name) }

    private lateinit var zendeskPageEvents: Observable<ZendeskEvent>

    private lateinit var fragmentEvents: Observable<AbstractFragment>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each help row's tag must hold a ZendeskEvent, or the cast throws ClassCastException.
        // Each click is mapped back to its row's event, so one merged stream knows which row was
        // tapped.
        zendeskPageEvents = listOf(getHelpTv, paymentsScheduleTv, returningPurchaseTv).map { textView ->
            val trackingData = textView.tag as ZendeskEvent
            val track = textView.trackedClicks(label = trackingData.trackingName)
            track.map { trackingData }
        }.merge()

        // A fresh fragment instance is created on every click, never reused. The delegate's
        // extendableFragmentEvent is folded into the same stream.
        fragmentEvents = appSettingsTV.trackedClicks(label = "Settings Detail")
            .map { AppSettingsFragment() as AbstractFragment }
            .mergeWith(notificationSettingsTV.trackedClicks()
                .map { NotificationSettingsFragment() as AbstractFragment })
            .mergeWith(zipPayAccountTv.trackedClicks(
                account = ProductType.ZIP_PAY.trackingName,
                label = getString(ProductType.ZIP_PAY.stringRes)
            )
                .map { AccountSettingsFragment.newInstance(ProductType.ZIP_PAY) as AbstractFragment })
            .mergeWith(zipMoneyAccountTv.trackedClicks(
                account = ProductType.ZIP_MONEY.trackingName,
                label = getString(ProductType.ZIP_MONEY.stringRes)
            )
                .map { AccountSettingsFragment.newInstance(ProductType.ZIP_MONEY) as AbstractFragment })
            .mergeWith(extendableFragmentEvent)
    }

    override fun onStart() {
        super.onStart()

        customerRepository.broadcast.apiSubscribe { customer ->
            titleTv.text = requireContext().getString(R.string.settings_hello_format, UserPreferences.userFirstName ?: "there")
            userEmailTv.text = customer.email
        }

        // Each product list is held back until the screen reports visible. For example, [ZIP_PAY]
        // shows only the Zip Pay row, hides the middle divider because the size is not 2, and
        // shows the bottom divider and personal details. An empty list hides all of them.
        walletRepository.visibleAccountProductTypes
            .delay { userVisibilityEvents.filter { it } }
            .apiSubscribe(
                onNext = { availableProducts ->
                    productTypeViews.forEach { (type, view) ->
                        view.visibility = if (type in availableProducts) View.VISIBLE else View.GONE
                    }
                    accountsMiddleDivider.visibility = if (availableProducts.size == 2) View.VISIBLE else View.GONE
                    accountsBottomDivider.visibility = if (availableProducts.isNotEmpty()) View.VISIBLE else View.GONE
                    listOf(personalDetailsTv, personalDetailDivider).forEach {
                        it.visibility = if (availableProducts.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                },
                onError = {
                    listOf(
                        zipPayAccountTv, zipMoneyAccountTv,
                        accountsMiddleDivider, accountsBottomDivider,
                        personalDetailsTv, personalDetailDivider
                    ).forEach { it.visibility = View.GONE }
                }
            )

        // Triggered by a tap or by a redirect request. A redirect first waits for the first
        // visible signal. switchMap cancels any pending lookup when a newer trigger arrives, and
        // take(1) reads only the current product set, with errors dropped.
        Observable.merge(
            personalDetailsTv.trackedClicks(),
            nav.personalDetailRedirectSubject.throttle()
                .switchMap { userVisibilityEvents.filter { it }.take(1) }
        )
            .switchMap { walletRepository.visibleAccountProductTypes.withoutErrors().take(1) }
            .lifecycleSubscribe { productTypes ->
                // With several accounts, Zip Money takes precedence over Zip Pay
                val product = when (productTypes.size) {
                    // With no accounts, the null makes the elvis operator return, so no navigation
                    // is emitted.
                    0 -> null
                    // A single account is used only if it is among the supported values, otherwise
                    // the result is null.
                    1 -> productTypes.firstOrNull { it in ProductType.supportedValues() }
                    else -> productTypes.firstOrNull { it == ProductType.ZIP_MONEY } ?: productTypes.firstOrNull { it == ProductType.ZIP_PAY }
                } ?: return@lifecycleSubscribe

                nav.productWebViewNavigationSubject.onNext(WebViewNavParams(product, WebViewNavItemType.EDIT_PERSONAL_DETAILS))
            }

        zendeskPageEvents.lifecycleSubscribe {
            // The event holds a string resource id for the URL. Its trackingName is passed for
            // both remaining arguments.
            requireContext().getString(it.urlRes).let { url ->
                tabNav.fragmentSubject.onNext(ZipBasicNativeWebFragment.getInstance(url, it.trackingName, it.trackingName))
            }
        }
        // Fragments built from clicks are pushed directly into the tab's navigation subject.
        fragmentEvents.lifecycleSubscribe(tabNav.fragmentSubject)
        referInviteTv.trackedClicks(label = "referer_tile").lifecycleSubscribe {
            // The tap is ignored while the referral equals EMPTY, the same state in which
            // updateReferralUi hides the group.
            if (UserPreferences.referral != ReferAFriendModel.EMPTY) {
                parentChildNav.fragmentSubject.onNext(ReferralHomeFragment())
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applies the stored value at once, because the listener below only fires on later
        // changes.
        updateReferralUi()
        // After a referral change, the refresh waits until the screen is visible. A newer change
        // replaces a pending wait.
        UserPreferences.listener(UserPreferences::referral)
            .switchMap { userVisibilityEvents.filter { it }.take(1) }
            .lifecycleSubscribe { updateReferralUi() }
    }

    /**
     * The section title and invite group are shown only for a non-empty referral. The invite text
     * is only overwritten in that case, so an empty referral leaves the old text in place.
     */
    private fun updateReferralUi() {
        UserPreferences.referral.let {
            val isReferralEmpty = it == ReferAFriendModel.EMPTY
            promotionSectionTitleTV.visibility = if (isReferralEmpty.not()) View.VISIBLE else View.GONE
            referInviteGroup.visibility = if (isReferralEmpty) View.GONE else View.VISIBLE
            if (isReferralEmpty.not()) {
                referInviteTv.text = it.inviteNav
            }
        }
    }
}
