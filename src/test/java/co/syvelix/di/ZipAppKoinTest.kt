/*
 * Resolves definitions from the Koin container of the running ZipApp and tells their lifetimes
 * apart by identity. The same instance on two gets marks a single, and different instances mark a
 * factory. Recreating the session scope publishes its name on the CONTEXT_RELEASE subject and
 * replaces the scoped deep-link subject.
 */
package co.syvelix.di

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import co.syvelix.AppTestRunner
import co.syvelix.ZipApp
import co.syvelix.view.main.MainViewModel
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin

/** ZipApp starts its seven Koin modules; definitions resolve as singles, factories, named and session-scoped. */
@RunWith(AppTestRunner::class)
class ZipAppKoinTest {

    @Test
    fun zipAppModulesResolveAndTheSessionScopeReleases() {
        val koin = ApplicationProvider.getApplicationContext<ZipApp>().getKoin()

        // The same instance twice means a single; two different view models means a factory.
        assertSame(koin.get<AuthManager>(), koin.get<AuthManager>())
        assertNotSame(koin.get<MainViewModel>(), koin.get<MainViewModel>())
        // The PIN status starts as REQUIRED.
        assertEquals(PincodeStatus.REQUIRED, koin.get<BehaviorSubject<PincodeStatus>>(KoinName.PIN_CODE.name).value)

        val deepLink = koin.get<BehaviorSubject<Uri>>(KoinName.DEEP_LINK_URI.name)
        assertSame(deepLink, koin.get<BehaviorSubject<Uri>>(KoinName.DEEP_LINK_URI.name))

        val released = koin.get<PublishSubject<String>>(KoinName.CONTEXT_RELEASE.name).test()
        // After this, the release subject must have emitted the scope's name, and a fresh
        // deep-link subject shows that it belongs to that scope.
        koin.recreateScope("user_session_context")
        released.assertValue("user_session_context")
        assertNotSame(deepLink, koin.get<BehaviorSubject<Uri>>(KoinName.DEEP_LINK_URI.name))
    }
}
