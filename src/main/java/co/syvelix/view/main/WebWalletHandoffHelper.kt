package co.syvelix.view.main

import androidx.lifecycle.LifecycleOwner

import co.syvelix.data.model.webview.Handoff

/**
 * Helper to handle a WebWallet handoff
 */
interface WebWalletHandoffHelper<T : LifecycleOwner> : LifecycleHelper<T> {
    /**
     * Handle the given handoff
     */
    fun T.handleHandoff(handoff: Handoff)
}
