/*
 * Shows a native browser screen that loads one URL taken from its arguments, puts the given name
 * in the toolbar and tracks page views under an optional overridden page name and label.
 * customizeWebView styles the toolbar, the status bar inset and the container, and onViewCreated
 * loads the URL. onStart ties scroll position to a shared elevation flag, which animates the
 * toolbar and inset depth, and binds toolbar clicks and shared back events. A back press walks web
 * history when that is allowed and the last load succeeded; otherwise onDismiss runs before
 * leaving. getInstance sets every argument-delegated property.
 */
package co.syvelix.view.webview.custom

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import co.syvelix.R
import co.syvelix.data.model.pojo.common.dismissLoadingIndicatorMessage
import co.syvelix.data.model.service.IOResponse
import co.syvelix.util.EventType
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.colorAttr
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.webview.AbstractWebFragment
import co.syvelix.view.webview.ZipWebViewUI
import co.syvelix.view.webview.ZipWebViewUIImpl

import com.google.android.material.shape.MaterialShapeDrawable
import com.jakewharton.rxbinding3.appcompat.navigationClicks

import org.jetbrains.anko.dimen
import org.jetbrains.anko.find
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

const val ZIP_APP_FALLBACK_URL_QUERY_PARAM = "zipAppFallbackUrl"

open class ZipBasicNativeWebFragment : AbstractWebFragment<ZipBasicNativeWebFragment>(),
    ZipWebViewUI<ZipBasicNativeWebFragment> by ZipWebViewUIImpl() {
    /**
     * Set through FragmentArgumentDelegate, and getInstance assigns each of these.
     */
    var url: String by FragmentArgumentDelegate()
    var name: String by FragmentArgumentDelegate()
    /**
     * An empty value means no override, so logPageView falls back to trackingPageName or sends no
     * label.
     */
    var overridedTrackingPageName: String by FragmentArgumentDelegate()
    var overridedTrackingLabel: String by FragmentArgumentDelegate()

    override var enableBlockingLoaderForDeeplink by FragmentArgumentDelegate<Boolean>()
    override var enableZipUserAgent by FragmentArgumentDelegate<Boolean>()
    override val enableRepoRefresh = false
    override val shouldHideBottomBar = true

    override val shouldTrackPageViews: Boolean = true
    override var trackingPageName = "native_browser"
    override var enableHistoryNavigation by FragmentArgumentDelegate<Boolean>()

    /**
     * Runs before navigateBack on a toolbar navigation click, and on a back press that does not
     * step back in web history; by default it does nothing.
     */
    var onDismiss: () -> Unit = {}

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other screens there can push
     * elevation or back events into this fragment.
     */
    private val nativeWebViewModel by sharedViewModel<NativeWebViewModel>()

    override fun logPageView() {
        // Example: page "" and label "promo" log page "native_browser" with label "promo"; if both
        // are blank, only page "native_browser" is logged.
        val trackingPageName = overridedTrackingPageName.takeUnless { it.isBlank() }
            ?: this.trackingPageName
        val trackingLabel = overridedTrackingLabel.takeUnless { it.isBlank() }

        if (trackingLabel != null)
            logEvent(EventType.PAGE_VIEW,
                page = trackingPageName,
                label = trackingLabel)
        else
            logEvent(EventType.PAGE_VIEW,
                page = trackingPageName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A load failure is logged as non-fatal so the screen still opens.
        try {
            webView.loadUrl(url)
        } catch (throwable: Throwable) {
            logNonFatalException(throwable)
        }
    }

    override fun onStart() {
        super.onStart()
        // The BehaviorSubject replays its current value when subscribed, and distinctUntilChanged
        // means an animation starts only when the flag actually flips.
        lifecycleSubscribe(nativeWebViewModel.toolbarElevationSubject.distinctUntilChanged()) { elevated ->
            try {
                val toolbarView: View = toolbar
                val toolbarElevation = toolbarView.context.dimen(R.dimen.overlappingContainerElevation).toFloat()
                ViewCompat.animate(toolbarView)
                    .translationZ(if (elevated) toolbarElevation else 0f)
                    .let {
                        // The update listener copies the animated Z into the drawable's elevation
                        // on each frame, so its elevation overlay tint follows the shadow.
                        if (toolbarView.background is MaterialShapeDrawable)
                            it.setUpdateListener {
                                (toolbarView.background as? MaterialShapeDrawable)?.elevation = ViewCompat.getZ(toolbarView)
                            }
                        else it
                    }
                    .setDuration(toolbarView.resources.getInteger(R.integer.overlappingElevationAnimDuration).toLong())
                    .start()

                // When the status bar inset exists, it gets the same animation so it stays level
                // with the toolbar.
                statusBarInset?.let { inset ->
                    val insetElevation = inset.context.dimen(R.dimen.overlappingContainerElevation).toFloat()
                    ViewCompat.animate(inset)
                        .translationZ(if (elevated) insetElevation else 0f)
                        .let {
                            if (inset.background is MaterialShapeDrawable)
                                it.setUpdateListener {
                                    (inset.background as? MaterialShapeDrawable)?.elevation = ViewCompat.getZ(inset)
                                }
                            else it
                        }
                        .setDuration(inset.resources.getInteger(R.integer.overlappingElevationAnimDuration).toLong())
                        .start()
                }
            } catch (throwable: Throwable) {
                logNonFatalException(throwable)
            }
        }

        // View.setOnScrollChangeListener is available only from API 23, so older devices keep the
        // toolbar elevated at all times.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                // WebView logic to show the dropshadow under AppBar
                nativeWebViewModel.toolbarElevationSubject.onNext(scrollY != 0)
            }
        } else {
            nativeWebViewModel.toolbarElevationSubject.onNext(true)
        }

        // Toolbar navigation always dismisses, even when web history could go back, unlike
        // onBackPressed.
        lifecycleSubscribe(toolbar.navigationClicks()) {
            onDismiss.invoke()
            navigateBack()
        }
        // Lets other holders of the shared view model step the web view back one history entry.
        lifecycleSubscribe(nativeWebViewModel.navigateBackSubject) {
            webView.goBack()
        }
    }

    override fun customizeWebView() {
        super.customizeWebView()

        toolbar.visibility = View.VISIBLE
        toolbar.title = name
        // The toolbar starts flat, and depth is added later by animating translationZ in onStart.
        toolbar.elevation = 0f
        toolbar.backgroundTintList = ColorStateList.valueOf(toolbar.context.colorAttr(R.attr.colorSurface))
        statusBarInset?.let {
            it.elevation = 0f
            // The overlay is built from toolbar.elevation, which was just set to 0, so the inset
            // starts with no overlay tint.
            it.background = MaterialShapeDrawable.createWithElevationOverlay(
                it.context,
                toolbar.elevation
            ).apply {
                setFillColor(ColorStateList.valueOf(it.context.colorAttr(R.attr.colorSurface)))
            }
        }
        // Swallow clicks so they don't pass through to the views below
        webviewContainer?.setOnClickListener { }
        webviewContainer?.setBackgroundColorAttr(R.attr.colorSurface)


        val settings = webView.settings
        // With this on, a page that opens a new window goes through the WebChromeClient's
        // onCreateWindow rather than loading in place.
        settings.setSupportMultipleWindows(true)

        // Allow external links.
        webView.allowExternalLinks = true
    }

    override fun onBackPressed() {
        // Clears the blocking loading indicator, if deeplink loading was enabled, whether the
        // press goes back or dismisses.
        if (enableBlockingLoaderForDeeplink) {
            nav.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
        }

        // History is used only if the web view exists and can go back, the last load reported
        // IOResponse.SUCCESS, and history navigation is on; for example, after a failed load a
        // back press dismisses the screen instead.
        if (safeGetWebView()?.canGoBack() == true &&
            webviewErrorTypeSubject.value == IOResponse.SUCCESS && enableHistoryNavigation
        ) {
            safeGetWebView()?.goBack()
        } else {
            onDismiss.invoke()
            navigateBack()
        }
    }

    /**
     * Looked up on each access, so it is null before the view is created and after it is
     * destroyed.
     */
    override val webviewContainer: ConstraintLayout?
        get() = view?.find<ConstraintLayout>(R.id.webViewContainer)

    companion object {
        // Null name, page name and label become empty strings, which logPageView treats as no
        // override.
        fun getInstance(
            url: String,
            name: String? = null,
            trackingPageName: String? = null,
            trackingLabel: String? = null,
            blockingLoaderForDeeplinkEnabled: Boolean = true,
            historyNavigationEnabled: Boolean = true,
            enableZipUserAgent: Boolean = true,
            onDismiss: () -> Unit = {}
        ): ZipBasicNativeWebFragment =
            ZipBasicNativeWebFragment().apply {
                this.url = url
                this.name = name.orEmpty()
                overridedTrackingPageName = trackingPageName.orEmpty()
                overridedTrackingLabel = trackingLabel.orEmpty()
                enableBlockingLoaderForDeeplink = blockingLoaderForDeeplinkEnabled
                enableHistoryNavigation = historyNavigationEnabled
                this.onDismiss = onDismiss
                this.enableZipUserAgent = enableZipUserAgent
            }
    }
}
