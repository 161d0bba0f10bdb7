/*
 * Starts authentication as soon as the activity is created and finishes the activity based on how
 * authentication ends. The activity passes itself to the auth module as the result handler.
 * Activity results are routed back to the module. An error finishes the activity with an error and
 * a cancel finishes it with a cancel, while success leaves it open.
 */
package co.syvelix.sdk.login.internal.ui.base

import android.content.Intent
import android.os.Bundle

import androidx.annotation.CallSuper

import co.syvelix.sdk.core.internal.error.ZipSDKException
import co.syvelix.sdk.core.internal.helper.ext.finishWithCancel
import co.syvelix.sdk.core.internal.helper.ext.finishWithError
import co.syvelix.sdk.core.internal.ui.base.AbstractActivity
import co.syvelix.sdk.login.internal.data.model.AuthResultHandler
import co.syvelix.sdk.login.internal.module.AuthModule

/**
 * Base activity that starts the authentication flow on creation and finishes with the auth result.
 * */
internal abstract class AbstractSecurityActivity :
    AbstractActivity(),
    AuthResultHandler {

    /**
     * Lazy, so the module is looked up with this activity as context only on first use in
     * onCreate.
     */
    private val authModule: AuthModule by lazy { AuthModule.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authModule.doAuth(this)
    }

    @CallSuper
    override fun onAuthError(ex: String?) {
        // A null message falls back to the SDK's default error description.
        finishWithError(ex ?: ZipSDKException.defaultErrorDescription)
    }

    @CallSuper
    override fun onAuthCancel() {
        finishWithCancel()
    }

    /**
     * Nothing happens on success, so subclasses decide when to finish.
     */
    override fun onAuthSuccess() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded regardless of request code, and the auth module picks out its
        // own.
        authModule.handleAuthResult(requestCode, resultCode, data)
    }
}
