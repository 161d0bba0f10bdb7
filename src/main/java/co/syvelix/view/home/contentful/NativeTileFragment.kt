/*
 * Shows a discovery tile's native header above a web view, then loads the tile's URL with the
 * signed-in customer's id added as a clientId query parameter. onCreate postpones the enter
 * transition and onCreateView builds the layout from the nativeTile argument through the delegated
 * UI. setupView then renders the tile, adjusts for the status bar, subscribes to the customer
 * stream and starts the postponed transition. Once the first page has finished, HTML requests for
 * URLs outside the tile URL are stopped and opened in the browser. As a Picasso Target, the
 * fragment also places loaded images into the tile's image view.
 */
package co.syvelix.view.home.contentful

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionInflater
import co.syvelix.R
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.model.service.contentful.discovery.TextLayout
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.isXiaomiDevice
import co.syvelix.util.openUriInBrowser
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.contentful.renderDiscoveryTileUI
import co.syvelix.view.webview.AbstractWebFragment
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.customView
import org.koin.android.ext.android.inject

/**
 * Progress percentage the page must exceed before the progress indicator is hidden: 51 hides it,
 * 50 does not.
 */
private const val SHOULD_SHOW_PROGRESS_THRESHOLD = 50

class NativeTileFragment :
    AbstractWebFragment<NativeTileFragment>(),
    NativeTileUI by NativeTileUIImpl(),
    Target {
    override val webviewContainer: ConstraintLayout?
        get() = view?.findViewById(R.id.discoveryContainer)
    override val trackingPageName: String = "discovery_detail_native"
    override val shouldTrackPageViews: Boolean = true

    private val customerRepository: CustomerRepository by inject()

    /**
     * Stays false until the first onFinishLoading, so shouldInterceptRequest lets every request
     * through during the initial load, redirects included.
     */
    private var firstTimeLoaded = false

    /**
     * Personalised URL kept so that refreshAction reloads the page with clientId instead of the
     * bare tile URL.
     */
    private var clientUrl: String? = null

    /**
     * Kept in the fragment arguments by the delegate, so it must be set (see newInstance) before
     * onCreateView and setupView, which dereference it with !!.
     */
    var nativeTile by FragmentArgumentDelegate<NativeTile>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Held until setupView calls startPostponedEnterTransition, after the tile header has been
        // rendered.
        postponeEnterTransition()
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(android.R.transition.slide_top)
        sharedElementReturnTransition = TransitionInflater.from(context).inflateTransition(android.R.transition.slide_bottom)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = createView(AnkoContext.create(requireContext(), this), nativeTile!!)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupView()
    }

    override fun onPercentageLoading(progress: Int) {
        // This only ever turns the indicator off; values at or below the threshold leave it as it
        // is.
        if (progress > SHOULD_SHOW_PROGRESS_THRESHOLD) progressBarSubject.onNext(false)
    }

    override fun onFinishLoading() {
        super.onFinishLoading()
        firstTimeLoaded = true
    }

    private fun setupView() {

        nativeTile!!.renderDiscoveryTileUI(nativeTileViewUi, this, false, true, 0.0)

        if (isXiaomiDevice()) {
            // cover the status bar area with a translucent view.
            AnkoContext.createDelegate((requireActivity() as AbstractActivity).findViewById<ViewGroup>(android.R.id.content))
                .customView<View> {
                    id = View.generateViewId()
                    backgroundColorResource = R.color.black_35a
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, globalTopWindowInset)
                }
        }

        if (nativeTile!!.textLayout == TextLayout.TOP) {
            // pushdown the text by the status bar size.
            with(nativeTileViewUi.categoryTV) {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    // Adds the inset to the margin already set by the layout instead of replacing
                    // it.
                    topMargin += globalTopWindowInset
                }
            }
        }

        // Runs for each customer the broadcast emits and reloads the page each time; ".../page"
        // becomes ".../page?clientId=42" and ".../page?a=1" becomes ".../page?a=1&clientId=42".
        // Nothing loads when the tile has no url.
        apiSubscribe(customerRepository.broadcast, errorMessage = null) { customer ->
            // parse the url, find if it contains "?", if it does, "&%key%=%value%", if not, the add "?%key%=%value%"
            nativeTile!!.url?.run {
                if (contains("?")) "$this&clientId=${customer.id}" else "$this?clientId=${customer.id}"
            }?.let {
                clientUrl = it
                webView.loadUrl(it)
            }
        }

        setupViewState(ViewState.LOADING)
        startPostponedEnterTransition()
    }

    override fun setupViewState(viewState: ViewState) {
        super.setupViewState(viewState)
        when (viewState) {
            // Any state not listed leaves the card container's visibility unchanged.
            ViewState.LOADING, ViewState.CONTENT -> discoveryCardContainer.visibility =
                View.VISIBLE
            ViewState.EMPTY_STATE, ViewState.ERROR_STATE -> discoveryCardContainer.visibility =
                View.GONE
            else -> { /* no-op*/ }
        }
    }

    override fun refreshAction() {
        // reload
        setupViewState(ViewState.LOADING)
        (clientUrl ?: nativeTile!!.url)?.let { webView.loadUrl(it) }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Redirects only when all three hold: the first page has loaded, the request URL without
        // its scheme does not contain the tile URL, and the Accept header, checked in either
        // casing, mentions html. The method returns null in every case.
        if (firstTimeLoaded && nativeTile!!.url?.let { !request.url.toString().containsIgnoreProtocal(it) } == true &&
            request.requestHeaders.let {
                it["Accept"]?.contains("html") ?: false ||
                    it["accept"]?.contains("html") ?: false
            }
        ) {
            stopLoading()
            requireContext().openUriInBrowser(request.url)
        }

        return null
    }

    /**
     * The scheme replacements are case-sensitive and apply anywhere in the string, while the final
     * contains ignores case.
     */
    private fun String.containsIgnoreProtocal(url: String) =
        replace("https://", "").replace("http://", "")
            .contains(url.replace("https://", "").replace("http://", ""), true)

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // The placeholder and error drawables go into the background, so they stay behind a loaded
        // bitmap.
        nativeTileViewUi.imageIv.background = placeHolderDrawable
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        nativeTileViewUi.imageIv.background = errorDrawable
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        nativeTileViewUi.imageIv.setImageBitmap(bitmap)
    }

    companion object {

        fun newInstance(nativeTile: NativeTile): NativeTileFragment {
            return NativeTileFragment().also {
                it.nativeTile = nativeTile
            }
        }
    }
}
