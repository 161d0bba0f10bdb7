/*
 * Registers the Koin singletons used for authentication: a biometric helper, Rx subjects for
 * crypto results, PIN status and forced logout, and an AuthManager built from them. Each subject
 * is also bound to the extra types that collectSupertypes returns, so it can be looked up under
 * those types as well. The ACCESS_TOKEN stream is read from the AuthManager singleton, so
 * resolving it creates the manager first.
 */
package co.syvelix.di

import co.syvelix.ZipApp
import co.syvelix.view.pin.BiometricHelper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.koin.dsl.module.module

val authModule = module {
    single { BiometricHelper.from(context = ZipApp.context) }
    single(name = KoinName.CRYPTO_RESULT.name) { PublishSubject.create<Boolean>() }.apply {
        types = types + collectSupertypes(PublishSubject::class)
    }
    // Starts at REQUIRED, so every subscriber sees REQUIRED until a new status is pushed.
    single(name = KoinName.PIN_CODE.name) { BehaviorSubject.createDefault(PincodeStatus.REQUIRED) }.apply {
        types = types + collectSupertypes(BehaviorSubject::class)
    }
    single {
        // The first argument is resolved by type and the rest by name, so each KoinName used here
        // must be registered under exactly that name.
        AuthManager(get(), get(name = KoinName.INTERVAL_UPDATE.name), get(name = KoinName.PIN_CODE.name), get(name = KoinName.CRYPTO_RESULT.name))
    }

    // Force logout
    single(name = KoinName.FORCE_LOGOUT.name) { BehaviorSubject.create<Boolean>() }.apply {
        types = types + collectSupertypes(BehaviorSubject::class)
    }

    // Token updates broadcast by the AuthManager
    single(name = KoinName.ACCESS_TOKEN.name) { get<AuthManager>().nextTokenBroadcast }.apply {
        types = types + collectSupertypes(Observable::class)
    }
}

const val PROVIDER = "provider"
const val EXTERNAL_TOKEN = "external_token"
const val GRANT_TYPE_EXTERNAL = "external"
const val LOGOUT_REASON_BUNDLE_KEY = "LOGOUT_REASON"

/**
 * value!! throws if the subject holds no value.
 */
val BehaviorSubject<PincodeStatus>.isPincodeRequired
    get() = value!! == PincodeStatus.REQUIRED

val BehaviorSubject<PincodeStatus>.isPincodePassed
    get() = value!! == PincodeStatus.PASSED

private const val AUTH_PATH = "/connect/authorize"
private const val TOKEN_PATH = "/connect/token"
