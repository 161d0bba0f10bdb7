/*
 * This is the Anko layout contract for a ZipWebFragment: it lists the toolbar, web view, progress
 * and empty-state views the fragment reaches, with an optional status bar inset and two helpers
 * for implementers.
 */
package co.syvelix.view.webview

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner

import co.syvelix.view.common.widgets.EmptyStateViewUI

import org.jetbrains.anko.AnkoComponent

interface ZipWebViewUI<T : ZipWebFragment> : AnkoComponent<T> {
    fun LifecycleOwner.safeGetWebView(): ZipWebView?

    fun safeRun(block: () -> Unit)

    val webView: ZipWebView

    val toolbar: Toolbar

    val emptyStateViewUI: EmptyStateViewUI

    val topProgressBar: ProgressBar

    val statusBarInset : View?

    val loadingIndicator : View
}
