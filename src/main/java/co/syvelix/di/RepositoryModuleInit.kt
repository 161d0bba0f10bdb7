/*
 * Registers the app's dependency bindings into one Koin module: a few RxJava subjects, the
 * repositories and handler factories, and the screens' view models. Each non-view-model binding is
 * built as a raw BeanDefinition, appended to the module's definitions list, and then tagged with
 * extra types or the "user_session_context" scope. Scoped bindings keep one instance per open
 * session scope and lose it when that scope closes. View models go through the factory DSL instead
 * and get a new instance on each lookup. Nothing is instantiated while this runs; the definition
 * objects are called later, when Koin resolves each binding.
 */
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
 * Implements the function type of a Koin module body, so this object can be passed wherever a
 * ModuleDefinition lambda is expected. Invoking it mutates the given module in place and returns
 * nothing.
 */
internal object RepositoryModuleInit : (ModuleDefinition) -> Unit {
    /**
     * Meant to run once per module; a second call on the same module would append a second copy of
     * every definition to its list.
     */
    override fun invoke(moduleDefinition: ModuleDefinition) {
        // Kind.Single keeps one subject for the whole Koin container rather than per session, so
        // it survives the closing of "user_session_context". Every other non-view-model binding in
        // this file is scoped to that session instead.
        val contextReleaseObserverDefinition = BeanDefinition(name = KoinName.CONTEXT_RELEASE.name, primaryType = PublishSubject::class, kind = Kind.Single, definition = SessionSubjectFactory)
        moduleDefinition.definitions.add(contextReleaseObserverDefinition)
        // Assigning after the add still takes effect because the list holds this same object. It
        // widens the bindable types with whatever collectSupertypes returns for PublishSubject, so
        // a lookup with this name under one of those types can reach this binding.
        contextReleaseObserverDefinition.types = contextReleaseObserverDefinition.types + collectSupertypes(PublishSubject::class)

        // The name is what separates this binding from the PASSCODE_LOGIN subject below, since
        // both share BehaviorSubject as their primary type.
        val discoverObserverDeepLinkNameDefinition = BeanDefinition(name = KoinName.DISCOVER_DEEPLINK.name, primaryType = BehaviorSubject::class, kind = Kind.Scope, definition = BehaviorSubjectFactory)
        moduleDefinition.definitions.add(discoverObserverDeepLinkNameDefinition)
        // setScope records the scope id on the definition. With Kind.Scope, resolving it needs an
        // open scope with this id, which holds one subject until it is closed. The next session
        // therefore starts with a fresh subject and replays no value from the previous one.
        discoverObserverDeepLinkNameDefinition.setScope("user_session_context")
        discoverObserverDeepLinkNameDefinition.types = discoverObserverDeepLinkNameDefinition.types + collectSupertypes(BehaviorSubject::class)

        // Same shape as the deep-link subject but built by BooleanSubjectDefinition. Being
        // session-scoped, any value it holds does not carry into a new session.
        val passcodeObserverDefinition = BeanDefinition(name = KoinName.PASSCODE_LOGIN.name, primaryType = BehaviorSubject::class, kind = Kind.Scope, definition = BooleanSubjectDefinition)
        moduleDefinition.definitions.add(passcodeObserverDefinition)
        passcodeObserverDefinition.setScope("user_session_context")
        passcodeObserverDefinition.types = passcodeObserverDefinition.types + collectSupertypes(BehaviorSubject::class)

        // Bindings built with moduleDefinition receive the module they are registered in. Bindings
        // passed bare, such as ContentfulRuleHandlerFactoryDefinition, take no module reference.
        val definitionHandoffDataHandler = BeanDefinition(primaryType = HandoffDataHandlerFactory::class, kind = Kind.Scope, definition = HandoffDataHandlerFactoryDefinition(moduleDefinition))
        moduleDefinition.definitions.add(definitionHandoffDataHandler)
        definitionHandoffDataHandler.setScope("user_session_context")

        // Passed as an object rather than constructed per module, so this one definition instance
        // is called for every session scope that resolves the binding.
        val definitionContentfulRuleHandlerFactory = BeanDefinition(primaryType = ContentfulRuleHandlerFactory::class, kind = Kind.Scope, definition = ContentfulRuleHandlerFactoryDefinition)
        moduleDefinition.definitions.add(definitionContentfulRuleHandlerFactory)
        definitionContentfulRuleHandlerFactory.setScope("user_session_context")

        // The repositories from here up to RepositoryManager are unnamed, so each is looked up by
        // its class alone. A second unnamed binding of the same class would make such a lookup
        // ambiguous.
        val definitionStaticRepository = BeanDefinition(primaryType = StaticRepository::class, kind = Kind.Scope, definition = StaticRepositoryDefinition(moduleDefinition))
        moduleDefinition.definitions.add(definitionStaticRepository)
        definitionStaticRepository.setScope("user_session_context")

        val definitionVirtualCardRepository = BeanDefinition(primaryType = VirtualCardRepository::class, kind = Kind.Scope, definition = VirtualCardRepositoryDefinition(moduleDefinition))
        moduleDefinition.definitions.add(definitionVirtualCardRepository)
        definitionVirtualCardRepository.setScope("user_session_context")

        val definitionCustomerRepository = BeanDefinition(primaryType = CustomerRepository::class, kind = Kind.Scope, definition = CustomerRepositoryDefinition(moduleDefinition))
        moduleDefinition.definitions.add(definitionCustomerRepository)
        definitionCustomerRepository.setScope("user_session_context")

        val definitionCustomerPropertyRepository = BeanDefinition(primaryType = CustomerPropertyRepository::class, kind = Kind.Scope, definition = CustomerPropertyRepositoryDefinition(moduleDefinition))
        moduleDefinition.definitions.add(definitionCustomerPropertyRepository)
        definitionCustomerPropertyRepository.setScope("user_session_context")

        // WalletRepository and the repositories after it use definitions whose names end in
        // Factory, but they are registered exactly like the ones above: Kind.Scope gives one
        // instance per session scope, not a new one per lookup.
        val definitionWalletRepository = BeanDefinition(primaryType = WalletRepository::class, kind = Kind.Scope, definition = WalletRepositoryFactory(moduleDefinition))
        moduleDefinition.definitions.add(definitionWalletRepository)
        definitionWalletRepository.setScope("user_session_context")

        val definitionGiftcardsRepository = BeanDefinition(primaryType = GiftcardsRepository::class, kind = Kind.Scope, definition = GiftcardsRepositoryFactory(moduleDefinition))
        moduleDefinition.definitions.add(definitionGiftcardsRepository)
        definitionGiftcardsRepository.setScope("user_session_context")

        // Despite the variable name, this binds CheckoutRepository. The scope string must match
        // the others exactly; a different spelling would tie this repository to another scope id.
        val instoreDefinition = BeanDefinition(primaryType = CheckoutRepository::class, kind = Kind.Scope, definition = CheckoutRepositoryFactory(moduleDefinition))
        moduleDefinition.definitions.add(instoreDefinition)
        instoreDefinition.setScope("user_session_context")

        val mfaRepositoryDefinition = BeanDefinition(primaryType = MfaRepository::class, kind = Kind.Scope, definition = MfaRepositoryFactory(moduleDefinition))
        moduleDefinition.definitions.add(mfaRepositoryDefinition)
        mfaRepositoryDefinition.setScope("user_session_context")

        val definitionSearchRepository = BeanDefinition(primaryType = SearchRepository::class, kind = Kind.Scope, definition = SearchRepositoryFactory(moduleDefinition))
        moduleDefinition.definitions.add(definitionSearchRepository)
        definitionSearchRepository.setScope("user_session_context")

        val clientAuthRepositoryDefinition = BeanDefinition(primaryType = ClientAuthRepository::class, kind = Kind.Scope, definition = ClientAuthRepositoryFactory(moduleDefinition))
        moduleDefinition.definitions.add(clientAuthRepositoryDefinition)
        clientAuthRepositoryDefinition.setScope("user_session_context")

        val referralRepositoryDefinition = BeanDefinition(primaryType = ReferralRepository::class, kind = Kind.Scope, definition = ReferralRepositoryFactory(moduleDefinition))
        moduleDefinition.definitions.add(referralRepositoryDefinition)
        referralRepositoryDefinition.setScope("user_session_context")

        val dealsRepositoryDefinition = BeanDefinition(primaryType = DealsRepository::class, kind = Kind.Scope, definition = DealsRepositoryFactory(moduleDefinition))
        moduleDefinition.definitions.add(dealsRepositoryDefinition)
        dealsRepositoryDefinition.setScope("user_session_context")

        val rewardRepositoryDefinition = BeanDefinition(primaryType = RewardRepository::class, kind = Kind.Scope, definition = RewardRepositoryFactory(moduleDefinition))
        moduleDefinition.definitions.add(rewardRepositoryDefinition)
        rewardRepositoryDefinition.setScope("user_session_context")

        // Twelve bindings from here on share ContentfulRepository as their primary type and differ
        // only by name and definition object, so callers must request one by its KoinName. A
        // lookup by type alone would match several. These bindings get no extra types and resolve
        // only under ContentfulRepository.
        val discoverNativeTileObserverDefinition = BeanDefinition(name = KoinName.DISCOVER_NATIVE_TILE.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = NativeTileRepositoryFactory)
        moduleDefinition.definitions.add(discoverNativeTileObserverDefinition)
        discoverNativeTileObserverDefinition.setScope("user_session_context")

        val discoverLargeTileObserverDefinition = BeanDefinition(name = KoinName.DISCOVER_LARGE_EXTERNAL_TILE.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = LargeExternalTileRepositoryDefinition)
        moduleDefinition.definitions.add(discoverLargeTileObserverDefinition)
        discoverLargeTileObserverDefinition.setScope("user_session_context")

        val exploreSmallCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_SMALL_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = SmallCarouselSectionRepositoryDefinition)
        moduleDefinition.definitions.add(exploreSmallCarouselSectionDefinition)
        exploreSmallCarouselSectionDefinition.setScope("user_session_context")

        val exploreLargeCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_LARGE_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = LargeCarouselSectionRepositoryDefinition)
        moduleDefinition.definitions.add(exploreLargeCarouselSectionDefinition)
        exploreLargeCarouselSectionDefinition.setScope("user_session_context")

        val exploreJtbdCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_JTBD_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = JtbdCarouselSectionRepositoryDefinition)
        moduleDefinition.definitions.add(exploreJtbdCarouselSectionDefinition)
        exploreJtbdCarouselSectionDefinition.setScope("user_session_context")

        val exploreTopStoresCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_TOP_STORES_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = TopStoresCarouselSectionRepositoryDefinition)
        moduleDefinition.definitions.add(exploreTopStoresCarouselSectionDefinition)
        exploreTopStoresCarouselSectionDefinition.setScope("user_session_context")

        val exploreGridViewDefinition = BeanDefinition(name = KoinName.EXPLORE_GRID_VIEW.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = GridViewRepositoryDefinition)
        moduleDefinition.definitions.add(exploreGridViewDefinition)
        exploreGridViewDefinition.setScope("user_session_context")

        val exploreListViewDefinition = BeanDefinition(name = KoinName.EXPLORE_LIST_VIEW.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = ListViewRepositoryDefinition)
        moduleDefinition.definitions.add(exploreListViewDefinition)
        exploreListViewDefinition.setScope("user_session_context")

        val exploreShopsCarouselSectionDefinition = BeanDefinition(name = KoinName.EXPLORE_SHOPS_CAROUSEL_SECTION.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = ShopsCarouselSectionRepositoryDefinition)
        moduleDefinition.definitions.add(exploreShopsCarouselSectionDefinition)
        exploreShopsCarouselSectionDefinition.setScope("user_session_context")

        val exploreSearchCategoryDefinition = BeanDefinition(name = KoinName.EXPLORE_SEARCH_CATEGORY.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = CategoryRepositoryDefinition)
        moduleDefinition.definitions.add(exploreSearchCategoryDefinition)
        exploreSearchCategoryDefinition.setScope("user_session_context")

        val exploreMapTileDefinition = BeanDefinition(name = KoinName.EXPLORE_MAP_TILE.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = MapTileRepositoryDefinition)
        moduleDefinition.definitions.add(exploreMapTileDefinition)
        exploreMapTileDefinition.setScope("user_session_context")

        // This discover tile sits after the explore bindings, but registration order has no effect
        // on lookup, which goes by name and type.
        val discoverMediumTileObserverDefinition = BeanDefinition(name = KoinName.DISCOVER_MEDIUM_TILE.name, primaryType = ContentfulRepository::class, kind = Kind.Scope, definition = MediumTileRepositoryDefinition)
        moduleDefinition.definitions.add(discoverMediumTileObserverDefinition)
        discoverMediumTileObserverDefinition.setScope("user_session_context")

        // Scoped instances are created lazily on first request. RepositoryManager's definition may
        // therefore ask for the repositories above regardless of its place in this list, as long
        // as the session scope is open when it is resolved.
        val definitionRepositoryManager = BeanDefinition(primaryType = RepositoryManager::class, kind = Kind.Scope, definition = RepositoryManagerDefinition(moduleDefinition))
        moduleDefinition.definitions.add(definitionRepositoryManager)
        definitionRepositoryManager.setScope("user_session_context")

        // The factory DSL adds a Kind.Factory definition and returns it. Each resolution builds a
        // new instance, and none is held by the session scope.
        moduleDefinition.factory<MainViewModel>(definition = MainViewModelDefinition)

        moduleDefinition.factory<NavigationViewModel>(definition = NavigationViewModelDefinition(moduleDefinition))

        moduleDefinition.factory<MfaViewModel>(definition = MfaViewModelDefinition(moduleDefinition))
        // apply runs on the returned definition. bind(ViewModel::class) adds ViewModel to its
        // types, so the same factory also answers a lookup by ViewModel. Factories registered
        // without bind, such as MfaViewModel above, are found only under their own class.
        moduleDefinition.factory<WalletViewModel>(definition = WalletViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }
        moduleDefinition.factory<ShopVirtualCardViewModel>(definition = ShopVirtualCardViewModelDefinition(moduleDefinition))

        moduleDefinition.factory<ShopsWebViewModel>(definition = ShopsWebViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }
        moduleDefinition.factory<WebViewModel>(definition = WebViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<WelcomeViewModel>(definition = WelcomeViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<ShopViewModel>(definition = ShopViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<DashboardViewModel>(definition = DashboardViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<OnboardingViewModel>(definition = OnboardingViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }
        // NewInStoreViewModel gets no ViewModel binding, unlike the QR and confirm-purchase view
        // models registered below.
        moduleDefinition.factory<NewInStoreViewModel>(definition = NewInStoreViewModelDefinition(moduleDefinition))
        moduleDefinition.factory<NativeWebViewModel>(definition = NativeWebViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        // Like MainViewModel, this definition is passed as an object and is handed no module
        // reference.
        moduleDefinition.factory<AccountViewModel>(definition = AccountViewModelDefinition)

        moduleDefinition.factory<MapViewModel>(definition = MapViewModelDefinition(moduleDefinition))

        moduleDefinition.factory<GiftcardViewModel>(definition = GiftcardViewModelFactory(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<GiftcardSuccessFragmentViewModel>(definition = GiftcardSuccessFragmentViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<AccountSelectorViewModel>(definition = AccountSelectorViewModelDefinition(moduleDefinition))
        moduleDefinition.factory<QrViewModel>(definition = QrViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<InstoreConfirmPurchaseViewModel>(definition = InstoreConfirmPurchaseViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<QrConfirmPurchaseViewModel>(definition = QrConfirmPurchaseViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<SearchPageViewModel>(definition = SearchPageViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<ReferralViewModel>(definition = ReferralViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        moduleDefinition.factory<DealsViewModel>(definition = DealsViewModelDefinition(moduleDefinition)).apply {
            bind(ViewModel::class)
        }

        // These six registrations, through ContentfulViewModel, have no bind call and resolve only
        // under their concrete class.
        moduleDefinition.factory<TapAndZipViewModel>(definition = TapAndZipViewModelDefinition(moduleDefinition))
        moduleDefinition.factory<DashboardRewardViewModel>(definition = DashboardRewardViewModelDefinition(moduleDefinition))
        moduleDefinition.factory<RewardOverviewViewModel>(definition = RewardOverviewViewModelDefinition(moduleDefinition))
        moduleDefinition.factory<RewardsActivityViewModel>(definition = RewardsActivityViewModelDefinition(moduleDefinition))
        moduleDefinition.factory<RewardRedeemViewModel>(definition = RewardRedeemViewModelDefinition(moduleDefinition))
        // Factory kind does not lift scoping from dependencies: if this definition asks for any of
        // the session-scoped bindings above, it cannot be resolved while no "user_session_context"
        // scope is open.
        moduleDefinition.factory<ContentfulViewModel>(definition = ContentfulViewModelDefinition(moduleDefinition))
    }
}
