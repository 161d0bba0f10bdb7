/*
 * Picks which Tap and Zip child screen fills the container by reducing view-model streams to one
 * boolean, and sends card and wallet refreshes at set moments. onViewCreated wires the screen
 * switch, a one-time card refresh and deep-link forwarding. onStart adds a wallet refresh.
 * onHiddenChanged feeds visibility through setUserVisibleHint into _userVisibilityEvents, which
 * gates the screen switch. The Anko layout is built in TapAndZipContainerImpl, and its
 * childContainer is the target of every child transaction.
 */
package co.syvelix.view.tapandzip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.ChildNavControllerFragment
import co.syvelix.view.main.MainViewModel
import co.syvelix.view.tapandzip.intitial.TapAndZipInitialFragment
import co.syvelix.view.tapandzip.management.TapAndZipCardManagementFragment
import co.syvelix.view.tapandzip.management.TapAndZipCardViewState
import io.reactivex.Observable
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

/**
 * Hosts the Tap and Zip child screens: the card management screen once the card is activated, the initial screen otherwise.
 * State changes are held back until the fragment is visible and the first child fragment has been set.
 */
class TapAndZipContainerFragment : ChildNavControllerFragment(), TapAndZipContainerUi {

    /**
     * The Anko UI is kept in a separate component.
     */
    private val delegate = TapAndZipContainerImpl()

    override val shouldProtectScreen = true

    override fun baseFragmentFactory(): AbstractFragment = TapAndZipBaseFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        with(requireContext()) { createView(AnkoContext.create(this, this@TapAndZipContainerFragment, false)) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the enabled flag turns false, switchMap drops the UI state stream and emits
        // nothing, so the current child stays. Repeated equal flags are filtered out, so the state
        // stream is not resubscribed.
        mainViewModel.tapAndZipEnabledEvent.distinctUntilChanged().switchMap {
            if (it) {
                tapAndZipViewModel.tapAndZipUIStateSubject
            } else {
                Observable.empty()
            }
        }.delay {
            // Each state waits here until userVisibilityEvents emits true, so the child is never
            // swapped while the fragment is hidden.
            userVisibilityEvents.filter { isVisible -> isVisible }
        }.delay {
            // The first item to reach this step clears the shared flag and passes at once. Later
            // items wait until visibleFragmentsSubject reports a non-empty list.
            if (tapAndZipViewModel.isSettingFirstFragment) {
                tapAndZipViewModel.isSettingFirstFragment = false
                Observable.just(Unit)
            } else {
                tapAndZipViewModel.visibleFragmentsSubject.filter { it.isNotEmpty() }.map { Unit }
            }
        }.map {
            // For example, moving between two states that are not READY_FOR_ACTIVATION maps both
            // to true, so distinctUntilChanged keeps the current child in place.
            it != TapAndZipCardViewState.READY_FOR_ACTIVATION
        }.distinctUntilChanged()
            .lifecycleSubscribe({
                val fragment: AbstractTapAndZipFragment<*> = if (it) {
                    TapAndZipCardManagementFragment()
                } else {
                    TapAndZipInitialFragment()
                }
                // replace removes whatever child currently sits in childContainer before adding
                // the new one.
                childFragmentManager.beginTransaction()
                    .replace(
                        childContainer.id,
                        fragment,
                        BASE_FRAGMENT_TAG
                    )
                    .commit()
            })

        // Sends one card refresh after an enabled-success event and a later pincode success event.
        // take(1) then ends the subscription.
        mainViewModel.tapAndZipEnabledSuccessEvent.delay {
            mainViewModel.pincodeSuccessEvent
        }.take(1).lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {
            tapAndZipViewModel.refreshCardsSubject.onNext(Unit)
        }

        // Forwards deep links from nav into the view model's relay.
        nav.deepLinkRoutingSubject.lifecycleSubscribe(tapAndZipViewModel.tapAndZipDeeplinkRelay)
    }

    /**
     * Lazy, so the shared view model is looked up on first use, after the fragment is attached.
     */
    private val tapAndZipViewModel by lazy { getSharedViewModel<TapAndZipViewModel>() }

    override fun onStart() {
        super.onStart()
        // Each onStart adds a new one-shot subscription, which lives until ON_DESTROY. After
        // several starts, several wallet refreshes can be pending.
        mainViewModel.tapAndZipEnabledSuccessEvent.take(1)
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {
                tapAndZipViewModel.refreshGooglePayWalletSubject.onNext(Unit)
            }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // isHidden already equals hidden at this point.
        handleOutageRecovery(isHidden)
        setUserVisibleHint(!hidden)
    }

    private fun handleOutageRecovery(isHidden: Boolean) {
        // A refresh is sent only when the fragment is shown, the last recorded outage flag is set
        // and hasVCNOutage is now false.
        if (!isHidden && tapAndZipViewModel.latestHasVCNOutage.get() && !tapAndZipViewModel.hasVCNOutage) {
            tapAndZipViewModel.refreshCardsSubject.onNext(Unit)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both true and false are pushed; only true releases the delayed screen switch.
        _userVisibilityEvents.onNext(isVisibleToUser)
    }

    private val mainViewModel by inject<MainViewModel>()

    override fun createView(ui: AnkoContext<TapAndZipContainerFragment>) = with(ui) {
        delegate.createView(this)
    }

    override val childContainer: FrameLayout
        get() = delegate.childContainer
}
