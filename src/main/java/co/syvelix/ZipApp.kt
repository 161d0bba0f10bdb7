/*
 * Sets up process-wide services when the app starts: default locale, preference and date-time
 * libraries, analytics, the RxJava error handler, Koin dependency injection, a lifecycle observer,
 * the in-app message listener, a memory flag and night mode. Koin must be started before any
 * getKoin or get call that follows it. The class is also a Koin ScopeCallback. When the
 * "user_session_context" scope closes, it disposes forceRefreshDisp. For every closed scope, it
 * publishes the scope id on the subject named CONTEXT_RELEASE.
 */
package co.syvelix

import android.app.ActivityManager
import android.app.Application
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import co.syvelix.data.preferences.PreferencesManager
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.di.KoinName
import co.syvelix.di.activityModule
import co.syvelix.di.apiModule
import co.syvelix.di.authModule
import co.syvelix.di.dataModule
import co.syvelix.di.experimentsModule
import co.syvelix.di.httpClientModule
import co.syvelix.di.repositoryModule
import co.syvelix.service.timeout.ZipAppLifecycleObserver
import co.syvelix.util.ZipRxErrorHandler
import co.syvelix.util.appboy.ZipInAppMessageManagerListener
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.largeMemory
import co.syvelix.util.setupAnalytics
import co.syvelix.util.systemServiceNames
import co.syvelix.view.common.defaultZipLocale
import com.akaita.java.rxjava2debug.RxJava2Debug
import com.appboy.ui.inappmessage.AppboyInAppMessageManager
import com.chibatching.kotpref.Kotpref
import com.quatalor.FillrApplication
import com.jakewharton.threetenabp.AndroidThreeTen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.startKoin
import org.koin.core.scope.ScopeCallback
import org.koin.log.EmptyLogger

class ZipApp : Application(), ScopeCallback {

    override fun onCreate() {
        super.onCreate()

        Locale.setDefault(defaultZipLocale)
        // _context is a lateinit, so reading ZipApp.context before this assignment throws
        // UninitializedPropertyAccessException.
        _context = this

        Kotpref.init(this)
        AndroidThreeTen.init(this)
        setupAnalytics()
        // Errors RxJava cannot deliver to a subscriber go to ZipRxErrorHandler instead of the
        // default handler, which hands them to the thread's uncaught exception handler.
        RxJavaPlugins.setErrorHandler(ZipRxErrorHandler)

        if ("production" != "production") {
            RxJava2Debug.enableRxJava2AssemblyTracking()
        }

        // All modules are loaded in one call with logging disabled. Every get and getKoin below
        // depends on this having run.
        startKoin(
            androidContext = this,
            modules = listOf(
                dataModule,
                authModule,
                httpClientModule,
                apiModule,
                activityModule,
                repositoryModule,
                experimentsModule
            ),
            logger = EmptyLogger()
        )
        val koin = getKoin()
        // The scope callback is registered before the session scope is created, so closing that
        // scope reaches onClose.
        koin.scopeRegistry.register(this)
        // This id must match the string compared in onClose, or the dispose there never runs.
        koin.createScope("user_session_context")
        koin.get<ExperimentsManager>().initializeAsync()

        // add listener
        ProcessLifecycleOwner.get().lifecycle.addObserver(ZipAppLifecycleObserver)

        // set custom in-app message listener
        AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(
            getKoin().get<ZipInAppMessageManagerListener>()
        )

        PreferencesManager.initPreferences()

        // Before API 23 the service is looked up by its registered name
        val activityManager: ActivityManager? = try {
            // The typed getSystemService(Class) exists only from API 23. Below that, the name
            // comes from systemServiceNames, and a missing entry or another type yields null.
            if (Build.VERSION.SDK_INT >= 23) {
                applicationContext.getSystemService(ActivityManager::class.java)
            } else {
                systemServiceNames[ActivityManager::class]
                    ?.let { applicationContext.getSystemService(it) } as? ActivityManager
            }
        } catch (e: ClassNotFoundException) {
            // A null result leaves globalLargeMemoryDevice at its default of false.
            null
        }
        if (activityManager != null) {
            globalLargeMemoryDevice = activityManager.largeMemory
        }

        with(UserPreferences) {
            val nightModeProperty = UserPreferences::nightModeSetting
            // Each value emitted for nightModeSetting is switched to the main thread and applied
            // as AppCompat's default night mode.
            nightModeProperty.listener(false, nightModeProperty.name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { AppCompatDelegate.setDefaultNightMode(it) }
        }

        FillrApplication.getInstance().init(this)
    }

    companion object {

        @get:JvmName("getContext")
        val context: Application
            get() = _context
        private lateinit var _context: Application
        /**
         * It starts as an already-disposed instance, so onClose can call dispose before any other
         * code assigns a real subscription.
         */
        var forceRefreshDisp: Disposable = Disposables.disposed()
    }

    /**
     * PublishSubject emits only to current subscribers, so a subscriber added after a scope closes
     * never sees that scope's id.
     */
    override fun onClose(id: String, uuid: String) {
        if (id == "user_session_context") {
            forceRefreshDisp.dispose()
        }
        get<PublishSubject<String>>(KoinName.CONTEXT_RELEASE.name).onNext(
            id
        )
    }
}
