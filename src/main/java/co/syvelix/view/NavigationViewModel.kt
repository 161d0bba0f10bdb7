/*
 * Acts as a shared event hub between screens and their host. Callers push navigation, dialog, web
 * view, snackbar, loading indicator, status bar, tab and back stack requests into the public
 * subjects, and subscribers act on them. Remote preferences also flow through here:
 * customerFeatures copies one setting into UserPreferences, and getFeatureEnablingEvents waits for
 * preferences and experiment initialisation before it forwards results. Deep link state lives in
 * an injected BehaviorSubject, which clearDeeplinkState resets.
 */
package co.syvelix.view

import android.net.Uri
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.common.dismissLoadingIndicatorMessage
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.RemotePreferences
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.webview.Handoff
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.CustomerPropertyRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.deeplink.RouteMessage
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.reflect.KClass
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class NavigationViewModel(staticRepository: StaticRepository,
                          customerPropertyRepository: CustomerPropertyRepository,
                          private val deepLinkUriSubject: BehaviorSubject<Uri>) : ViewModel(), KoinComponent {

    /**
     * Publish subjects do not replay, so an event sent while nobody is subscribed is lost.
     */
    val fragmentSubject = PublishSubject.create<AbstractFragment>()
    val dialogFragmentSubject = PublishSubject.create<AbstractDialogFragment>()
    val sharedElementFragmentSubject = PublishSubject.create<Pair<AbstractFragment, Array<androidx.core.util.Pair<View, String>>>>()
    val showProductWebViewFragmentSubject = PublishSubject.create<ProductType>()
    val productWebViewNavigationSubject = PublishSubject.create<WebViewNavParams>()
    val loadingIndicatorSubject = PublishSubject.create<LoadingIndicatorMessage>()
    /**
     * A relay only has onNext and accept, so no error or completion can end the stream for its
     * subscribers.
     */
    val hideBottomBarRelay = PublishRelay.create<Boolean>()
    val tabSwitchSubject = PublishSubject.create<Int>()
    val messageSnackbarSubject = PublishSubject.create<SnackbarMessage>()
    val lightStatusBarSubject = PublishSubject.create<Boolean>()
    val eventSubject = PublishSubject.create<Handoff>()
    val unauthorisedEventSubject = PublishSubject.create<Handoff>()
    val createWalletWebviewSubject = PublishSubject.create<List<ProductType>>()
    val clickSubjectInstoreBackPress = PublishSubject.create<Boolean>()
    val personalDetailRedirectSubject = PublishSubject.create<Boolean>()

    /**
     * Nothing is written until this is subscribed. Each subscriber runs the write for every
     * preference value that differs from the one before it, so two subscribers write the same
     * value twice.
     */
    val customerFeatures = staticRepository.preferences
        .withoutErrors()
        .distinctUntilChanged()
        .doOnNext { preferences ->
            // One bulk edit at a time: a second begin on another thread would replace this edit's editor.
            synchronized(UserPreferences) {
                UserPreferences.beginBulkEdit()
                UserPreferences.creditLimitIncreaseEnabled = preferences.creditLimitIncreaseEnabled
                UserPreferences.commitBulkEdit()
            }
        }

    val backPresses = PublishSubject.create<Unit>()

    /**
     * A behavior relay hands the latest top fragment class to each new subscriber, so late screens
     * still see the current top.
     */
    val topFragmentClassRelay = BehaviorRelay.create<KClass<out AbstractFragment>>()
    private val experimentsManager: ExperimentsManager by inject()
    /**
     * This injected instance is the one used by getFeatureEnablingEvents, while the constructor's
     * staticRepository is used only to build customerFeatures above.
     */
    private val staticRepository: StaticRepository by inject()
    /**
     * Holds a listener for the next back press.
     */
    @Deprecated(message = "Should not be used for future features anymore, please see {@code AbstractFragment#onBackPressed }")
    var overrideNextBackPress: BackPressCallback? = null

    val popBackStackWithTagSubject = PublishSubject.create<String>()
    val popBackStackSubject = PublishSubject.create<Unit>()
    val popFullBackStackSubject = PublishSubject.create<Unit>()

    /**
     * Boolean to keep track of transactions in progress
     */
    var transactionInProgress = false

    /**
     * Can be used to notify view insets changes.
     */
    val windowInsetsSubject = PublishSubject.create<WindowInsetsCompat>()
    val deepLinkHandlingSubject = PublishSubject.create<Uri>()
    val deepLinkRoutingSubject = PublishSubject.create<RouteMessage>()
    /**
     * The backing BehaviorSubject replays its last value. Pushing Uri.EMPTY means later
     * subscribers get an empty Uri instead of a link that has already been handled. The loader is
     * dismissed unless the caller passes false.
     */
    fun clearDeeplinkState(shouldDismissLoader: Boolean = true) {
        deepLinkUriSubject.onNext(Uri.EMPTY)
        if (shouldDismissLoader) {
            loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
        }
    }

    /**
     * Fetches static preferences and experiments manager initialisation event and combines latest for feature enabling
     * */
    fun getFeatureEnablingEvents(): Observable<ApiResult<RemotePreferences>> =
            Observables.combineLatest(staticRepository.preferences, experimentsManager.initializationEvent){
        // Only interested in Preferences
        pref,_ -> pref
    }.doOnNext {
        // combineLatest emits nothing until both sources have emitted at least once. After that,
        // each new preference result or initialisation event emits again, so initFeatures can run
        // several times. Results that are not ApiSuccess still pass downstream but do not trigger
        // it.
        if (it is ApiSuccess) {
            initFeatures(it.data)
        }
    }

    private fun initFeatures(pref: RemotePreferences) {
        // TODO: add code to handle initialing any dependency to new experiment features like attaching certain processors etc.

    }
}
