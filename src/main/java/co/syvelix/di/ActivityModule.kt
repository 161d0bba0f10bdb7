/*
 * Registers RxJava subjects in Koin as shared event channels, each looked up by a KoinName. The
 * in-app message subject and its listener are app-wide singletons. The others are recreated per
 * "user_session_context" scope, so producers and subscribers in one scope share each instance.
 */
package co.syvelix.di

import android.net.Uri

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import co.syvelix.ZipApp
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.util.appboy.ZipInAppMessageManagerListener

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.koin.dsl.module.module

val activityModule = module {
    single(name = KoinName.IN_APP_MESSAGE_BUTTON_ACTION.name) { PublishSubject.create<Unit>() }

    // bind also exposes this under the wildcard subject type, and a BehaviorSubject replays the
    // latest stage to late subscribers.
    scope(
        "user_session_context",
        name = KoinName.ONBOARDING_STAGE.name
    ) { BehaviorSubject.create<OnboardingStage>() }.bind<BehaviorSubject<*>>()

    scope(
        "user_session_context",
        name = KoinName.OCR_VERIFICATION_RESULT.name
    ) { PublishSubject.create<Boolean>() }.bind<PublishSubject<*>>()

    scope(
        "user_session_context",
        name = KoinName.REWARDS_REDEEMED_SIGNAL.name
    ) { PublishSubject.create<Boolean>() }.bind<PublishSubject<*>>()

    scope(
        "user_session_context",
        name = KoinName.DEEP_LINK_URI.name
    ) {
        // Unlike its neighbours this has no bind, and it starts with Uri.EMPTY, so every
        // subscriber receives a value at once.
        BehaviorSubject.createDefault(Uri.EMPTY)
    }

    scope(
        "user_session_context",
        name = KoinName.WEBVIEW_REFRESH.name
    ) { PublishSubject.create<Unit>() }.bind<PublishSubject<*>>()

    scope(
        "user_session_context",
        name = KoinName.WALLET_WEBVIEW_REFRESH.name
    ) { PublishSubject.create<Unit>() }.bind<PublishSubject<*>>()

    scope(
        "user_session_context",
        name = KoinName.INTERVAL_UPDATE.name
    ) {
        // The timer starts when the scope first builds this subject, and its Disposable is held in
        // ZipApp.forceRefreshDisp.
        val lifecycleSubject = BehaviorSubject.create<Boolean>()

        // Every 20 minutes, emit whether the app is currently in the foreground
        ZipApp.forceRefreshDisp =
            Observable
                .interval(1_200_000L, TimeUnit.MILLISECONDS)
                .subscribe {
                    // Emits true for STARTED or RESUMED, and false for CREATED or lower.
                    lifecycleSubject.onNext(
                        ProcessLifecycleOwner
                            .get().lifecycle.currentState >= Lifecycle.State.STARTED
                    )
                }

        lifecycleSubject
    }.bind<BehaviorSubject<*>>()

    single {
        // The second argument resolves the same named PublishSubject singleton declared at the
        // top.
        ZipInAppMessageManagerListener(get(), get(name = KoinName.IN_APP_MESSAGE_BUTTON_ACTION.name))
    }
}
