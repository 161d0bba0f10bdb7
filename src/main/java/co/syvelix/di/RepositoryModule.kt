/*
 * Registers repositories, caches, session-backed providers and reflectively built view models in
 * one Koin module. Each single is shared across the container, and binds or interface casts decide
 * which types callers can request. Each view model entry delegates to its Definition class, so
 * every constructor parameter of those view models must be resolvable from Koin. The block ends by
 * passing the module definition to RepositoryModuleInit.
 */
package co.syvelix.di

import co.syvelix.BuildConfig
import co.syvelix.view.giftcards.GiftcardSuccessFragmentViewModel
import co.syvelix.view.home.wallet.WalletViewModel
import co.syvelix.view.instore.v2.paymentflow.InstoreConfirmPurchaseViewModel
import co.syvelix.view.instore.v2.paymentflow.QrConfirmPurchaseViewModel
import co.syvelix.view.instore.v2.qr.QrViewModel
import co.syvelix.view.referfriend.v2.ReferralViewModel
import co.syvelix.view.shop.search.SearchPageViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.ext.koin.viewModel
import org.koin.dsl.module.module

const val USER_SESSION_CONTEXT = "user_session_context"

val repositoryModule = module {

    single { QRCache() }

    // The cast registers the instance under FeatureToggleRepositoryInterface, so that is the type
    // callers must request.
    single { FeatureToggleRepository(get()) as FeatureToggleRepositoryInterface }

    single { SearchPageCacher() }

    // One ZipImageRepository instance answers requests for each of the five bound types.
    single {
        ZipImageRepository(appName = BuildConfig.SHOPPER_BUNDLE_NAME, apiClient = get())
    } binds arrayOf(
        MerchantRepository::class, MerchantCheckoutRepository::class, MarketingRepository::class,
        PromotionalCampaignRepository::class, MiscRepository::class
    )

    single {
        object : UserDetailsProvider {
            /**
             * The getter fetches UserSessionRepository on every read, so callers see its current
             * userDetails rather than a value read when this provider was created.
             */
            override val userDetails: UserDetails
                get() = get<UserSessionRepository>().userDetails
        }
    } bind UserDetailsProvider::class

    single {
        object : UserContextProvider {
            override val userContext: UserContext?
                get() = get<UserSessionRepository>().getUserContext(FetchStrategy.CacheIfAvailable)
        }
    } bind UserContextProvider::class

    single<FeeBreakdownRepositoryInterface> {
        FeeBreakdownRepository(get())
    }

    single {
        ZipUserRepository(
            authApi = get(),
            signupApi = get(),
            shopperApi = get(),
            timeZoneInfo = get()
        )
    } binds arrayOf(
        UserRepository::class,
        BankAccountRepository::class,
        MobilePairingRepository::class
    )

    // androidContext() requires Koin to have been started with an Android context.
    single { UserSessionExpiredWorkerHelper(context = androidContext()) }

    single { UserSessionRepository(sessionProvider = get(), authApi = get()) }

    single { RegisteredCardsPageCacher() }

    // The lambda's receiver is the ParameterList handed to invoke, while this@module gives the
    // Definition the module it resolves constructor parameters from.
    viewModel { WalletViewModelDefinition(this@module).invoke(this) as WalletViewModel }

    viewModel { GiftcardSuccessFragmentViewModelDefinition(this@module).invoke(this) as GiftcardSuccessFragmentViewModel }

    viewModel { QrViewModelDefinition(this@module).invoke(this) as QrViewModel }

    viewModel { InstoreConfirmPurchaseViewModelDefinition(this@module).invoke(this) as InstoreConfirmPurchaseViewModel }

    viewModel { QrConfirmPurchaseViewModelDefinition(this@module).invoke(this) as QrConfirmPurchaseViewModel }

    viewModel { SearchPageViewModelDefinition(this@module).invoke(this) as SearchPageViewModel }

    viewModel { ReferralViewModelDefinition(this@module).invoke(this) as ReferralViewModel }

    RepositoryModuleInit(this)
}
