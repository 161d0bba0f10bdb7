package co.syvelix.di

import androidx.lifecycle.ViewModel

import co.syvelix.data.model.service.contentful.rule.ContentfulRuleHandlerFactory
import co.syvelix.data.repository.CheckoutRepository
import co.syvelix.data.repository.ClientAuthRepository
import co.syvelix.data.repository.ContentfulRepository
import co.syvelix.data.repository.CustomerPropertyRepository
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.DealsRepository
import co.syvelix.data.repository.GiftcardsRepository
import co.syvelix.data.repository.MfaRepository
import co.syvelix.data.repository.ReferralRepository
import co.syvelix.data.repository.RewardRepository
import co.syvelix.data.repository.SearchRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.VirtualCardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.common.widgets.accountselector.AccountSelectorViewModel
import co.syvelix.view.giftcards.GiftcardSuccessFragmentViewModel
import co.syvelix.view.giftcards.GiftcardViewModel
import co.syvelix.view.home.AccountViewModel
import co.syvelix.view.home.DashboardViewModel
import co.syvelix.view.home.contentful.ContentfulViewModel
import co.syvelix.view.home.wallet.WalletViewModel
import co.syvelix.view.instore.v2.NewInStoreViewModel
import co.syvelix.view.instore.v2.paymentflow.InstoreConfirmPurchaseViewModel
import co.syvelix.view.instore.v2.paymentflow.QrConfirmPurchaseViewModel
import co.syvelix.view.instore.v2.qr.QrViewModel
import co.syvelix.view.main.MainViewModel
import co.syvelix.view.map.MapViewModel
import co.syvelix.view.mfa.MfaViewModel
import co.syvelix.view.onboarding.OnboardingViewModel
import co.syvelix.view.referfriend.v2.ReferralViewModel
import co.syvelix.view.reward.activities.RewardsActivityViewModel
import co.syvelix.view.reward.dashboard.DashboardRewardViewModel
import co.syvelix.view.reward.overview.RewardOverviewViewModel
import co.syvelix.view.reward.redeem.RewardRedeemViewModel
import co.syvelix.view.shop.ShopViewModel
import co.syvelix.view.shop.browser.ShopsWebViewModel
import co.syvelix.view.shop.deals.page.DealsViewModel
import co.syvelix.view.shop.search.SearchPageViewModel
import co.syvelix.view.shop.vcn.ShopVirtualCardViewModel
import co.syvelix.view.tapandzip.TapAndZipViewModel
import co.syvelix.view.webview.WebViewModel
import co.syvelix.view.webview.custom.NativeWebViewModel
import co.syvelix.view.welcome.WelcomeViewModel

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import org.koin.core.scope.setScope
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

/**
 * This is a function object, so it can be passed wherever a module body of type (ModuleDefinition)
 * -> Unit is expected. Calling invoke registers every definition below on the given module.
 */
internal object RepositoryModuleInit : (ModuleDefinition) -> Unit {
    override fun invoke(moduleDefinition: ModuleDefinition) {
        // This is the only Kind.Single definition here. It is not attached to
        // "user_session_context", so this one PublishSubject outlives every session scope, while
        // every definition below is released when that scope closes.
        val contextReleaseObserverDefinition = BeanDefinition(name = KoinName.CONTEXT_RELEASE.name, primaryType = PublishSubject::class, kind = Kind.Single, definition = RepositoryBinding1)
        moduleDefinition.definitions.add(contextReleaseObserverDefinition)
        // The types are set after the definition has been added, and the change still applies
        // because the list holds this same instance. The change adds whatever collectSupertypes
        // returns for PublishSubject as extra types it can be looked up under.
        contextReleaseObserverDefinition.types = contextReleaseObserverDefinition.types + collectSupertypes(PublishSubject::class)

        // This and the passcode definition below are both BehaviorSubject, and only their distinct
        // names keep them separate. Unlike the Single above, they are created anew for each user
        // session scope.
        val discoverObserverDeepLinkNameDefinition = BeanDefinition(name = KoinName.DISCOVER_DEEPLINK.name, primaryType = BehaviorSubject::class, kind = Kind.Scope, definition = RepositoryBinding2)
        moduleDefinition.definitions.add(discoverObserverDeepLinkNameDefinition)
        // The scope id is a plain string repeated on every scoped definition. A different spelling
        // on one line would not fail here; it would attach that definition to another scope.
        discoverObserverDeepLinkNameDefinition.setScope("user_session_context")
        discoverObserverDeepLinkNameDefinition.types = discoverObserverDeepLinkNameDefinition.types + collectSupertypes(BehaviorSubject::class)

        val passcodeObserverDefinition = BeanDefinition(name = KoinName.PASSCODE_LOGIN.name, primaryType = BehaviorSubject::class, kind = Kind.Scope, definition = RepositoryBinding3)
        moduleDefinition.definitions.add(passcodeObserverDefinition)
        passcodeObserverDefinition.setScope("user_session_context")
        passcodeObserverDefinition.types = passcodeObserverDefinition.types + collectSupertypes(BehaviorSubject::class)

        // Bindings built with moduleDefinition receive the module they are registered in. Bindings
        // passed bare, such as RepositoryBinding5, take no module reference.
        val definitionHandoffDataHandler = BeanDefinition(primaryType = HandoffDataHandlerFactory::class, kind = Kind.Scope, definition = RepositoryBinding4(moduleDefinition))
        moduleDefinition.definitions.add(definitionHandoffDataHandler)
        definitionHandoffDataHandler.setScope("user_session_context")

        val definitionContentfulRuleHandlerFactory = BeanDefinition(primaryType = ContentfulRuleHandlerFactory::class, kind = Kind.Scope, definition = RepositoryBinding5)
        moduleDefinition.definitions.add(definitionContentfulRuleHandlerFactory)
        definitionContentfulRuleHandlerFactory.setScope("user_session_context")

        val definitionStaticRepository = BeanDefinition(primaryType = StaticRepository::class, kind = Kind.Scope, definition = RepositoryBinding6(moduleDefinition))
        moduleDefinition.definitions.add(definitionStaticRepository)
        definitionStaticRepository.setScope("user_session_context")

        val definitionVirtualCardRepository = BeanDefinition(primaryType = VirtualCardRepository::class, kind = Kind.Scope, definition = RepositoryBinding7(moduleDefinition))
        moduleDefinition.definitions.add(definitionVirtualCardRepository)
        definitionVirtualCardRepository.setScope("user_session_context")

        val definitionCustomerRepository = BeanDefinition(primaryType = CustomerRepository::class, kind = Kind.Scope, definition = RepositoryBinding8(moduleDefinition))
        moduleDefinition.definitions.add(definitionCustomerRepository)
        definitionCustomerRepository.setScope("user_session_context")

        val definitionCustomerPropertyRepository = BeanDefinition(primaryType = CustomerPropertyRepository::class, kind = Kind.Scope, definition = RepositoryBinding9(moduleDefinition))
        moduleDefinition.definitions.add(definitionCustomerPropertyRepository)
        definitionCustomerPropertyRepository.setScope("user_session_context")

        val definitionWalletRepository = BeanDefinition(primaryType = WalletRepository::class, kind = Kind.Scope, definition = RepositoryBinding10(moduleDefinition))
        moduleDefinition.definitions.add(definitionWalletRepository)
        definitionWalletRepository.setScope("user_session_context")

        val definitionGiftcardsRepository = BeanDefinition(primaryType = GiftcardsRepository::class, kind = Kind.Scope, definition = RepositoryBinding11(moduleDefinition))
        moduleDefinition.definitions.add(definitionGiftcardsRepository)
        definitionGiftcardsRepository.setScope("user_session_context")

        val instoreDefinition = BeanDefinition(primaryType = CheckoutRepository::class, kind = Kind.Scope, definition = RepositoryBinding12(moduleDefinition))
        moduleDefinition.definitions.add(instoreDefinition)
        instoreDefinition.setScope("user_session_context")

        val mfaRepositoryDefinition = BeanDefinition(primaryType = MfaRepository::class, kind = Kind.Scope, definition = RepositoryBinding13(moduleDefinition))
        moduleDefinition.definitions.add(mfaRepositoryDefinition)
        mfaRepositoryDefinition.setScope("user_session_context")

        val definitionSearchRepository = BeanDefinition(primaryType = SearchRepository::class, kind = Kind.Scope, definition = RepositoryBinding14(moduleDefinition))
        moduleDefinition.definitions.add(definitionSearchRepository)
        definitionSearchRepository.setScope("user_session_context")

        val clientAuthRepositoryDefinition = BeanDefinition(primaryType = ClientAuthRepository::class, kind = Kind.Scope, definition = RepositoryBinding15(moduleDefinition))
        moduleDefinition.definitions.add(clientAuthRepositoryDefinition)
        clientAuthRepositoryDefinition.setScope("user_session_context")

        val referralRepositoryDefinition = BeanDefinition(primaryType = ReferralRepository::class, kind = Kind.Scope, definition = RepositoryBinding16(moduleDefinition))
        moduleDefinition.definitions.add(referralRepositoryDefinition)
        referralRepositoryDefinition.setScope("user_session_context")

        val dealsRepositoryDefinition = BeanDefinition(primaryType = DealsRepository::class, kind = Kind.Scope, definition = RepositoryBinding17(moduleDefinition))
        moduleDefinition.definitions.add(dealsRepositoryDefinition)
        dealsRepositoryDefinition.setScope("user_session_context")

        val rewardRepositoryDefinition = BeanDefinition(primaryType = RewardRepository::class, kind = Kind.Scope, definition = RepositoryBinding18(moduleDefinition))
        moduleDefinition.definitions.add(rewardRepositoryDefinition)
        rewardRepositoryDefinition.setScope("user_session_context")

        // Twelve ContentfulRepository definitions share one primary type, and only their KoinName
        // name tells them apart. Every lookup must pass the matching name, and no two of them may
        // reuse a name.
        val discoverNativeTileObserverDefinition = BeanDefinition(name = KoinName.DISCOVER_NATIVE_TILE.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding19)
        moduleDefinition.definitions.add(discoverNativeTileObserverDefinition)
        discoverNativeTileObserverDefinition.setScope("user_session_context")

        val discoverLargeTileObserverDefinition = BeanDefinition(name = KoinName.DISCOVER_LARGE_EXTERNAL_TILE.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding20)
        moduleDefinition.definitions.add(discoverLargeTileObserverDefinition)
        discoverLargeTileObserverDefinition.setScope("user_session_context")

        val exploreSmallCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_SMALL_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding21)
        moduleDefinition.definitions.add(exploreSmallCarouselSectionDefinition)
        exploreSmallCarouselSectionDefinition.setScope("user_session_context")

        val exploreLargeCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_LARGE_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding22)
        moduleDefinition.definitions.add(exploreLargeCarouselSectionDefinition)
        exploreLargeCarouselSectionDefinition.setScope("user_session_context")

        val exploreJtbdCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_JTBD_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding23)
        moduleDefinition.definitions.add(exploreJtbdCarouselSectionDefinition)
        exploreJtbdCarouselSectionDefinition.setScope("user_session_context")

        val exploreTopStoresCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_TOP_STORES_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding24)
        moduleDefinition.definitions.add(exploreTopStoresCarouselSectionDefinition)
        exploreTopStoresCarouselSectionDefinition.setScope("user_session_context")

        val exploreGridViewDefinition = BeanDefinition(name = KoinName.EXPLORE_GRID_VIEW.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding25)
        moduleDefinition.definitions.add(exploreGridViewDefinition)
        exploreGridViewDefinition.setScope("user_session_context")

        val exploreListViewDefinition = BeanDefinition(name = KoinName.EXPLORE_LIST_VIEW.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding26)
        moduleDefinition.definitions.add(exploreListViewDefinition)
        exploreListViewDefinition.setScope("user_session_context")

        val exploreShopsCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_SHOPS_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding27)
        moduleDefinition.definitions.add(exploreShopsCarouselSectionDefinition)
        exploreShopsCarouselSectionDefinition.setScope("user_session_context")

        val exploreSearchCategoryDefinition = BeanDefinition(name = KoinName.EXPLORE_SEARCH_CATEGORY.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding28)
        moduleDefinition.definitions.add(exploreSearchCategoryDefinition)
        exploreSearchCategoryDefinition.setScope("user_session_context")

        val exploreMapTileDefinition = BeanDefinition(name = KoinName.EXPLORE_MAP_TILE.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding29)
        moduleDefinition.definitions.add(exploreMapTileDefinition)
        exploreMapTileDefinition.setScope("user_session_context")

        val discoverMediumTileObserverDefinition = BeanDefinition(name = KoinName.DISCOVER_MEDIUM_TILE.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = RepositoryBinding30)
        moduleDefinition.definitions.add(discoverMediumTileObserverDefinition)
        discoverMediumTileObserverDefinition.setScope("user_session_context")

        val definitionRepositoryManager = BeanDefinition(primaryType = RepositoryManager::class, kind = Kind.Scope, definition = RepositoryBinding31(moduleDefinition))
        moduleDefinition.definitions.add(definitionRepositoryManager)
        definitionRepositoryManager.setScope("user_session_context")

        // View models are factories. They carry no scope, and a new instance is built on every
        // request.
        moduleDefinition.factory<MainViewModel>(definition = RepositoryBinding32)

        moduleDefinition.factory<NavigationViewModel>(definition = RepositoryBinding33(moduleDefinition))

        moduleDefinition.factory<MfaViewModel>(definition = RepositoryBinding34(moduleDefinition))
        // Here bind adds ViewModel as an extra type for this definition. Factories registered
        // without bind, such as MainViewModel, can be found only under their own class.
        moduleDefinition.factory<WalletViewModel>(definition = ViewModelBinding1(moduleDefinition)).apply {
            bind(ViewModel::class)
        }
        moduleDefinition.factory<ShopVirtualCardViewModel>(definition = RepositoryBinding35(moduleDefinition))

        moduleDefinition.factory<ShopsWebViewModel>(definition = ViewModelBinding2(moduleDefinition)).apply {
            bind(ViewModel::class)
        }
        moduleDefinition.factory<WebViewModel>(definition = ViewModelBinding3(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<WelcomeViewModel>(definition = ViewModelBinding4(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<ShopViewModel>(definition = ViewModelBinding5(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<DashboardViewModel>(definition = ViewModelBinding6(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<OnboardingViewModel>(definition = ViewModelBinding7(moduleDefinition)).apply {
            bind(ViewModel::class)
        }
        moduleDefinition.factory<NewInStoreViewModel>(definition = RepositoryBinding36(moduleDefinition))
        moduleDefinition.factory<NativeWebViewModel>(definition = ViewModelBinding8(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<AccountViewModel>(definition = RepositoryBinding37)

        moduleDefinition.factory<MapViewModel>(definition = RepositoryBinding38(moduleDefinition))

        moduleDefinition.factory<GiftcardViewModel>(definition = ViewModelBinding9(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<GiftcardSuccessFragmentViewModel>(definition = ViewModelBinding10(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<AccountSelectorViewModel>(definition = RepositoryBinding39(moduleDefinition))
        moduleDefinition.factory<QrViewModel>(definition = ViewModelBinding11(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<InstoreConfirmPurchaseViewModel>(definition = ViewModelBinding12(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<QrConfirmPurchaseViewModel>(definition = ViewModelBinding13(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<SearchPageViewModel>(definition = ViewModelBinding14(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<ReferralViewModel>(definition = ViewModelBinding15(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<DealsViewModel>(definition = ViewModelBinding16(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<TapAndZipViewModel>(definition = RepositoryBinding40(moduleDefinition))
        moduleDefinition.factory<DashboardRewardViewModel>(definition = RepositoryBinding41(moduleDefinition))
        moduleDefinition.factory<RewardOverviewViewModel>(definition = RepositoryBinding42(moduleDefinition))
        moduleDefinition.factory<RewardsActivityViewModel>(definition = RepositoryBinding43(moduleDefinition))
        moduleDefinition.factory<RewardRedeemViewModel>(definition = RepositoryBinding44(moduleDefinition))
        moduleDefinition.factory<ContentfulViewModel>(definition = RepositoryBinding45(moduleDefinition))
    }
}
