/*
 * Builds one handler per handoff event from the injected auth, wallet and customer dependencies,
 * then serves the handler whose event matches a requested one. Callers get a HandoffDataHandler
 * and run its Completable.
 */
package co.syvelix.di

import co.syvelix.data.model.Event
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.service.WalletApi

class HandoffDataHandlerFactory(
    authManager: AuthManager,
    walletApi: WalletApi,
    walletRepository: WalletRepository,
    customerRepository: CustomerRepository
) {

    /**
     * Order matters: lookup takes the first match, so a duplicate event goes to the earlier
     * handler. Index 0 must stay DefaultHandoffDataHandler, because the fallback casts it.
     */
    private val dataHandlers: List<BaseHandoffDataHandler> = listOf(
        DefaultHandoffDataHandler(),
        MakePaymentHandoffDataHandler(walletRepository),
        InstoreCheckoutHandoffDataHandler(),
        UpdateScheduleHandoffDataHandler(walletRepository),
        UpdatePaymentMethodHandoffDataHandler(),
        IncreaseLimitHandoffDataHandler(walletRepository),
        ContractAcceptedHandoffDataHandler(walletRepository, walletApi),
        BillPaymentDoneHandoffDataHandler(walletRepository),
        IncreaseLimitRequestHandoffDataHandler(),
        EditPersonalDetailCompletedHandoffDataHandler(customerRepository),
        ExploreNavigationHandoffDataHandler(),
        UnAuthorisedHandoffDataHandler(authManager)
    )

    /**
     * Returns respective instance of [HandoffDataHandler] for given [event]
     * If no handler matches, returns the default implementation.
     * */
    fun getInstance(event: Event): HandoffDataHandler {
        // An event that no listed handler claims returns the default handler rather than null.
        return dataHandlers.firstOrNull { it.event == event } ?: dataHandlers[0] as DefaultHandoffDataHandler
    }
}
