package co.syvelix.view.sdk

import android.content.ComponentCallbacks

import co.syvelix.ZipApp
import co.syvelix.di.AuthManager
import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.intra.Zip
import co.syvelix.sdk.intra.data.model.ZipSDKError
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import co.syvelix.util.ZipLogger
import co.syvelix.util.logNonFatalException
import co.syvelix.view.base.AbstractActivity

import org.koin.android.ext.android.getKoin

/**
 * Initialises the Zip SDK for checkout and logs it out for the host app
 */
class ZipSDKInternalManager : ZipLogger {

    /**
     * Fetches AuthManager from Koin by retrieving from the Application context
     */
    private val authManager: AuthManager
        get() = (ZipApp.context as ComponentCallbacks).getKoin().get()

    /**
     * Each call initialises the SDK with the default credentials again. Checkout starts only from
     * the init callback.
     */
    fun checkout(
        activity: AbstractActivity,
        shoppingCart: ZipShoppingCart,
        apiKey: String,
        authState: AuthState,
        requestCode: Int
    ) {
        val zipSDK = Zip.getInstance()
        zipSDK.init(
            authManager.defaultCredentials,
            apiKey,
            object : Zip.ZipSDKInitListener {
                override fun onInitFinished(error: ZipSDKError?) {
                    // A non-null error is reported as non-fatal and the listener returns, so
                    // checkout never starts and the flag stays false.
                    error?.run {
                        val message = "Initialisation for checkout has failed. " +
                            "$errorType - $errorMessage"
                        logNonFatalException(IllegalStateException(message))
                        return
                    }
                    // Set only after a successful init, so logout never calls into an
                    // uninitialised SDK.
                    hasInitZipSDK = true
                    Zip.getInstance().checkout(
                        activity,
                        requestCode,
                        shoppingCart,
                        authState
                    )
                }
            }
        )
    }

    /**
     * Logs out of the Zip SDK if it has been initialised
     */
    fun logout() {
        if (hasInitZipSDK) {
            val zipSDK = Zip.getInstance()
            zipSDK.logout()
        }
    }

    companion object {
        /**
         * Volatile because the flag is set in the init callback and read in logout. It is shared
         * by all instances, so logout acts on whichever instance started the checkout.
         */
        @Volatile
        private var hasInitZipSDK: Boolean = false

        /**
         * Provides a new ZipSDKInternalManager instance on every call
         */
        fun getInstance(): ZipSDKInternalManager = ZipSDKInternalManager()
    }
}
