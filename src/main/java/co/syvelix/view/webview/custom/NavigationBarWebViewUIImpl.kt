/*
 * Builds a browser screen in code with Anko: a coordinator layout holds a constraint layout
 * stacking a status bar inset, a search bar, the web view with a progress bar, an empty state, a
 * search page overlay and two tip bubbles, and a bottom bar is added after it. createView calls
 * the private builders in a fixed order, and those builders assign the lateinit view fields that
 * its final constraint set, uiHelper and safeRun then read. The search bar's two ConstraintSets
 * are captured while it is built. uiHelper later switches between them, hiding or showing views
 * and swapping icons. Taps on the refresh end icon are pushed to refreshClicks.
 */
package co.syvelix.view.webview.custom

import android.animation.LayoutTransition
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.colorAttr
import co.syvelix.util.iconResource
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import co.syvelix.view.webview.AbstractWebFragment
import co.syvelix.view.webview.ZipWebFragment
import co.syvelix.view.webview.ZipWebView

import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxrelay2.PublishRelay

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.withAlpha

import kotlin.math.roundToInt

/**
 * A re-useable view to present webview with custom toolbar and custom bottom navigation bar
 */
abstract class NavigationBarWebViewUIImpl<T : ZipWebFragment> :
    NavigationBarWebViewUI<T> {
    // Views
    override lateinit var warningTV: TextView
    private var bottomBarCL: ConstraintLayout? = null
    override lateinit var statusBarInset: View
    override lateinit var hintTV: TextView
    override lateinit var searchBarCL: ConstraintLayout
    override lateinit var searchBarTIL: TextInputLayout
    override lateinit var searchPageFL: FrameLayout
    override lateinit var cancelButton: Button
    override lateinit var searchET: TextInputEditText
    override lateinit var navigationBackButton: Button
    override lateinit var loadingIndicator: View
    override lateinit var dividerView: View
    override lateinit var webViewInnerContainerCL: ConstraintLayout
    override lateinit var topProgressBar: ProgressBar
    override lateinit var bottomBarContainer: FrameLayout
    override lateinit var historyBackBtn: Button
    override lateinit var historyForwardBtn: Button
    override lateinit var helpBtn: Button
    override lateinit var webViewContainerCoordLayout: CoordinatorLayout
    override lateinit var emptyStateViewUI: EmptyStateViewUI
    override lateinit var toolbar: Toolbar
    override lateinit var webView: ZipWebView
    override lateinit var bottomActionBtn: MaterialButton

    /**
     * Search Page's top bar constraints
     */
    private lateinit var searchPageTopBarConstraint: ConstraintSet

    /**
     * Default top bar constraints
     */
    private lateinit var webViewTopBarConstraint: ConstraintSet

    /**
     * Read once when the object is constructed, as pixels from the application context. It becomes
     * the web view's bottom margin and the offset of the hint and warning bubbles from the bottom.
     */
    override val bottomNavBarHeight: Int = ZipApp.context.dimen(R.dimen.bottomNavHeight)

    /**
     * Subject which consumer can subscribe to receive refresh click actions.
     */
    override val refreshClicks: PublishRelay<Unit> = PublishRelay.create()

    /**
     * Holds the start icon for the unfocused search bar. updateSecureStartIcon overwrites it and
     * setupSearchBarStartIcon(false) reuses it, so leaving the search page restores the last
     * loading-status icon. Before any status arrives it is the loading icon.
     */
    override var iconId = R.drawable.ic_web_loading

    /**
     * Runs a code block on UI view if it's initialized
     */
    override fun safeRun(block: () -> Unit) {
        // webView is assigned inside createContentView, so this guard lets the block run only once
        // createView has built the content. A call made before that drops the block silently
        // instead of throwing UninitializedPropertyAccessException.
        if (this::webView.isInitialized) {
            block.invoke()
        }
    }

    /**
     * Get an instance of ZipWebView if it's initialized and
     * the lifecycle state is at Create or above
     */
    override fun LifecycleOwner.safeGetWebView(): ZipWebView? {
        // Lifecycle states order as DESTROYED < INITIALIZED < CREATED < STARTED < RESUMED. The
        // check therefore returns the view for CREATED, STARTED or RESUMED owners, and null for
        // INITIALIZED or DESTROYED ones even when the view exists.
        if (this@NavigationBarWebViewUIImpl::webView.isInitialized &&
            lifecycle.currentState >= Lifecycle.State.CREATED
        ) {
            return webView
        }

        return null
    }

    /**
     * The helper to handle visibility change on UI element
     * in NavigationBarWebViewUI based on different condition
     */
    override val uiHelper: UIHelper = object : UIHelper {
        /**
         * Set the search page's UI base on show or not
         *
         * @param shouldShow Should show the search page or not
         * @param hasError Hides the web view when true
         */
        override fun setupSearchPageUI(shouldShow: Boolean, hasError: Boolean) {
            // Both sets were cloned from the built search bar, so applying one repositions the
            // back button, the search field and the cancel button together. For example,
            // shouldShow = true selects the search-page set, which puts the field 16dp after the
            // back button and ends it flush against the cancel button.
            val constraint =
                if (shouldShow) searchPageTopBarConstraint else webViewTopBarConstraint
            constraint.applyTo(searchBarCL)
            navigationBackButton.isVisible = !shouldShow
            cancelButton.isVisible = shouldShow
            searchPageFL.isVisible = shouldShow
            // Uses INVISIBLE rather than GONE, so the web view keeps its layout while hidden. With
            // shouldShow = false and hasError = true the page stays hidden even though the search
            // page closes.
            webView.isInvisible = hasError || shouldShow

            topProgressBar.isEnabled = !shouldShow
            // shouldShow is passed as the focus flag. Closing the search page (false) clears the
            // typed text and turns the end icon back into refresh.
            searchBarTIL.setupSearchBarEndIcon(shouldShow)
            searchBarTIL.setupSearchBarStartIcon(shouldShow)
            bottomBarContainer.isVisible = !shouldShow
        }

        override fun TextInputLayout.setupSearchBarEndIcon(hasFocus: Boolean) {
            // While focused, the end icon is the stock clear-text action. Its content description
            // is set after the mode, because changing the mode can replace it.
            if (hasFocus) {
                endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
                endIconContentDescription = context.getString(R.string.clear)
            } else {
                (editText as TextInputEditText).text = null
                endIconMode = TextInputLayout.END_ICON_CUSTOM
                endIconContentDescription = context.getString(R.string.refresh)
                val compat = VectorDrawableCompat.create(
                    context.resources,
                    R.drawable.ic_refresh,
                    context.theme
                )!!
                // The layout's context may be a wrapper rather than the activity itself, so unwrap
                // is used as a fallback. A context that is neither an AbstractActivity nor a
                // ContextWrapper makes this cast throw ClassCastException.
                val activity = (context as? AbstractActivity)
                    ?: (context as ContextWrapper).unwrap()
                // An isLightTheme value of 0 means false, so only dark themes tint the icon pale
                // grey. Light themes keep the drawable's own colours. The same test is repeated
                // for every search-bar icon in this class.
                if (activity.attr(R.attr.isLightTheme).data == 0) {
                    compat.setTintList(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.zipPaleGrey
                        )
                    )
                }
                endIconDrawable = compat

                // The listener is set again on each switch to refresh mode. Every tap emits one
                // Unit to subscribers of refreshClicks.
                setEndIconOnClickListener {
                    refreshClicks.accept(Unit)
                }
                // Focus is first moved to the inner container, which createView made focusable in
                // touch mode, and only then cleared from the field. This way focus does not end up
                // on the field again.
                webViewInnerContainerCL.requestFocus()
                (editText as TextInputEditText).clearFocus()
            }
        }

        override fun TextInputLayout.setupSearchBarStartIcon(hasFocus: Boolean) {
            // Focused shows the search glyph. Unfocused shows iconId, for example
            // ic_search_secure_icon after a SECURE status.
            val iconResId = if (hasFocus) R.drawable.ic_explore_search else iconId
            val compat = VectorDrawableCompat.create(
                context.resources,
                iconResId,
                context.theme
            )!!
            val activity = (context as? AbstractActivity)
                ?: (context as ContextWrapper).unwrap()

            if (activity.attr(R.attr.isLightTheme).data == 0) {
                compat.setTintList(
                    AppCompatResources.getColorStateList(
                        context,
                        R.color.zipPaleGrey
                    )
                )
            }
            startIconDrawable = compat
            setStartIconContentDescription(R.string.shop_search_hint)
        }

        /**
         * Set the icon image in search bar based on [status]
         */
        override fun TextInputLayout.updateSecureStartIcon(
            status: AbstractWebFragment.LoadingStatus
        ) {
            // The mapped id is stored before drawing, so a later setupSearchBarStartIcon(false)
            // shows this same status icon again.
            iconId = mapLoadingStatusToResourceId(status)
            val compat = VectorDrawableCompat.create(
                context.resources,
                iconId,
                context.theme
            )!!

            val activity = (context as? AbstractActivity)
                ?: (context as ContextWrapper).unwrap()

            if (activity.attr(R.attr.isLightTheme).data == 0) {
                compat.setTintList(
                    AppCompatResources.getColorStateList(
                        context,
                        R.color.zipPaleGrey
                    )
                )
            }

            startIconDrawable = compat
        }

        /**
         * Map AbstractWebFragment.LoadingStatus to local drawable res
         */
        override fun mapLoadingStatusToResourceId(status: AbstractWebFragment.LoadingStatus): Int {
            // As a when expression this must cover every LoadingStatus value, so adding a status
            // without a mapping will not compile.
            return when (status) {
                AbstractWebFragment.LoadingStatus.SECURE -> R.drawable.ic_search_secure_icon
                AbstractWebFragment.LoadingStatus.INSECURE -> R.drawable.ic_search_insecure_icon
                AbstractWebFragment.LoadingStatus.LOADING -> R.drawable.ic_web_loading
            }
        }
    }

    /**
     * Create views for webview browser with top bar with a searchBar, Bottom navigation.
     *
     * @param ui [AnkoContext] for the ui created
     * @return ui view that is created
     */
    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        // The coordinator is the returned root. Its first child is the constraint layout and its
        // last is the bottom bar, so the bottom bar is drawn over the content.
        coordinatorLayout {
            id = R.id.webViewContainer
            webViewContainerCoordLayout = this
            constraintLayout {
                id = R.id.navigationBarWebViewInnerContainer
                webViewInnerContainerCL = this
                // Being focusable in touch mode lets this container take focus away from the
                // search field in setupSearchBarEndIcon.
                isFocusableInTouchMode = true
                setBackgroundColorAttr(android.R.attr.colorBackground)
                layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)

                // The order matters. These calls assign statusBarInset, searchBarCL, webView,
                // topProgressBar, emptyStateViewUI, searchPageFL, hintTV and warningTV, which the
                // constraint set below dereferences. If one were skipped, it would throw
                // UninitializedPropertyAccessException.
                createTopNavBarView()
                createContentView()
                createTipsView()

                // clone copies the sizes and margins already set through lparams, such as the web
                // view's bottom margin, and the links below are added on top. The inset sits at
                // the parent top and the search bar under it. The web view, search page and empty
                // state fill from the search bar to the parent bottom. For example, with
                // bottomNavHeight at 168px and density 3, the hint ends 168px and the warning
                // 192px above the bottom.
                _ConstraintSet().apply {
                    clone(this@constraintLayout)
                    arrayOf(
                        statusBarInset.connect(TOPS of parentId),
                        searchBarCL.connect(TOP to BOTTOM of statusBarInset),
                        webView.connect(TOP to BOTTOM of searchBarCL, BOTTOMS of parentId),
                        searchPageFL.connect(TOP to BOTTOM of searchBarCL, BOTTOMS of parentId),
                        topProgressBar.connect(TOP to BOTTOM of searchBarCL),
                        emptyStateViewUI.emptyStateViewContainer.connect(
                            TOP to BOTTOM of searchBarCL,
                            BOTTOMS of parentId
                        ),
                        hintTV.connect(BOTTOMS of parentId margin bottomNavBarHeight),
                        warningTV.connect(BOTTOMS of parentId margin bottomNavBarHeight + dip(8))
                    ).forEach {
                        // Every listed view is also centred between parent start and end. Views
                        // with matchConstraint widths therefore stretch across the full width, and
                        // wrap-content ones such as the hint are centred.
                        it.connect(HORIZONTAL of parentId)
                    }
                    // Applied back to the same layout, so it replaces that layout's previous
                    // constraints.
                    applyTo(this@constraintLayout)
                }
            }
            // BottomBar
            this@coordinatorLayout.createBottomView()
        }
    }

    /**
     * Create view for the searchBar
     */
    private fun _ConstraintLayout.createTopNavBarView() {
        // The bar is 80dp tall, and its children are arranged only through the two ConstraintSets
        // built below.
        searchBarCL = constraintLayout {
            id = R.id.navigationBarWebViewSearchBarCL

            // Layout changes inside the bar are animated over 230 ms, such as the cancel button
            // appearing or the back button hiding.
            layoutTransition = LayoutTransition().apply {
                setDuration(230)
            }

            background = MaterialShapeDrawable.createWithElevationOverlay(
                context,
                0.0f
            ).apply {
                fillColor = ColorStateList.valueOf(
                    context.colorAttr(
                        android.R.attr.colorBackground
                    )
                )
                // This converts 1dp to pixels, for example 2.75px at density 2.75. The status bar
                // inset later copies this elevation so both surfaces match.
                this@constraintLayout.elevation = 1 * context.resources.displayMetrics.density
            }

            navigationBackButton = ankoView(
                AnkoMaterialComponents.MATERIAL_BUTTON,
                R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton
            ) {
                id = R.id.navigationBackButton
                iconResource = R.drawable.ic_arrow_down
            }

            // The inflater comes from Anko's context for this layout, so the inflated field gets
            // the same theming as the Anko-built children. attachToRoot is false because the view
            // is added by hand further down.
            val searchBarInflater = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val searchBarView =
                searchBarInflater.inflate(R.layout.til_search_bar, this, false) as TextInputLayout
            searchBarView.apply {
                id = R.id.navigationBarWebViewSearchBar
                background =
                    MaterialShapeDrawable.createWithElevationOverlay(
                        context,
                        dimen(R.dimen.searchBarElevation).toFloat()
                    ).apply {
                        // The corners are 28dp, converted to pixels with the display density.
                        shapeAppearanceModel = ShapeAppearanceModel().apply {
                            setCornerRadius(28 * context.resources.displayMetrics.density)
                        }
                        strokeWidth = 0f
                        fillColor =
                            AppCompatResources.getColorStateList(context, R.color.search_box_color)
                        searchBarView.elevation = dimen(R.dimen.searchBarElevation).toFloat()
                    }

                // This is only the starting icon. uiHelper replaces it whenever search focus or
                // loading status changes.
                startIconDrawable = VectorDrawableCompat.create(
                    context.resources,
                    R.drawable.ic_search_web_icon,
                    context.theme
                )!!.apply {
                    val activity = (context as? AbstractActivity)
                        ?: (context as ContextWrapper).unwrap()

                    if (activity.attr(R.attr.isLightTheme).data == 0) {
                        setTintList(
                            AppCompatResources.getColorStateList(
                                context,
                                R.color.zipPaleGrey
                            )
                        )
                    }
                }

                setStartIconContentDescription(R.string.explore_home_search_hint)

                // setupSearchBarEndIcon is an extension declared inside UIHelper, so it can be
                // called only with uiHelper in scope as the dispatch receiver.
                with(uiHelper) {
                    setupSearchBarEndIcon()
                }

                // The hint colour is set on the layout, while the inner edit text is stored as
                // searchET and configured.
                searchET = (editText as TextInputEditText).apply {
                    searchBarView.setHintTextColor(AppCompatResources.getColorStateList(context, R.color.zipAddress))
                    // The URI variation gives a URL-friendly keyboard, and IME_ACTION_SEARCH puts
                    // a search key on it.
                    inputType =
                        InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or
                        InputType.TYPE_TEXT_VARIATION_URI or
                            InputType.TYPE_CLASS_TEXT
                    imeOptions = EditorInfo.IME_ACTION_SEARCH
                    // Keeps the text clear of the end icon
                    rightPadding = dip(42)
                    // The field's own hint is cleared, and setSelectAllOnFocus selects the whole
                    // current text when the user taps in.
                    hint = null
                    ellipsize = TextUtils.TruncateAt.END
                    setSelectAllOnFocus(true)
                }

                // This is set here as well, so refresh taps reach refreshClicks even before any
                // uiHelper call.
                setEndIconOnClickListener {
                    refreshClicks.accept(Unit)
                }
            }
            AnkoInternals.addView(this, searchBarView)
            // The width is matchConstraint, so the ConstraintSets alone decide the field's
            // horizontal span.
            searchBarTIL = searchBarView.lparams(matchConstraint, dimen(R.dimen.searchBarDefaultHeight))

            // If the first id is a string resource it becomes the button text, and the remaining
            // ids are stacked as theme overlays. Here that gives the text "cancel" and
            // ContextThemeWrapper(ContextThemeWrapper(base, Text), CancelButton), so the later
            // overlay wins. getResourceTypeName throws Resources.NotFoundException for an id that
            // does not exist. Ids of 0 are filtered out before wrapping.
            val cancelButtonArgs = intArrayOf(
                R.string.cancel,
                R.style.WidgetOverlay_Zip_Button_Text,
                R.style.WidgetOverlay_Zip_Button_Text_CancelButton
            )
            // A leading string resource is the button text, the remaining ids are themes
            val cancelTextRes = cancelButtonArgs.firstOrNull()?.takeIf {
                ZipApp.context.resources.getResourceTypeName(it) == "string"
            }
            val cancelThemeIds = if (cancelTextRes != null) {
                cancelButtonArgs.sliceArray(1..cancelButtonArgs.lastIndex)
            } else {
                cancelButtonArgs
            }
            val cancelContext = cancelThemeIds.filter { it != 0 }
                .fold<Int, Context>(AnkoInternals.getContext(this)) { ctx, themeId ->
                    ContextThemeWrapper(ctx, themeId)
                }
            cancelButton = AnkoMaterialComponents.MATERIAL_BUTTON(cancelContext).apply {
                if (cancelTextRes != null) {
                    text = context.getString(cancelTextRes)
                }
                id = R.id.webViewCancelSearchPageButton
                // It starts hidden. setupSearchPageUI shows it only while the search page is open.
                isVisible = false
            }
            AnkoInternals.addView(this, cancelButton)

            // Cloning here captures the sizes of all three children. Applying the set later
            // replaces every constraint in the bar, not just the ones listed.
            searchPageTopBarConstraint = _ConstraintSet().apply {
                clone(this@constraintLayout)

                // In search mode the back button is flush with the start and the field starts 16dp
                // after it. The field ends directly at the cancel button, and both buttons are
                // vertically centred on the field.
                navigationBackButton.connect(
                    STARTS of parentId,
                    VERTICAL of searchBarTIL
                )
                searchBarTIL.connect(
                    START to END of navigationBackButton margin dip(16),
                    END to START of cancelButton,
                    TOPS of parentId margin dip(16)
                )
                cancelButton.connect(
                    VERTICAL of searchBarTIL,
                    ENDS of parentId
                )
            }

            // In default mode the back button is 8dp from the start and the field 8dp after it.
            // The field leaves a 16dp gap before the cancel button's position.
            webViewTopBarConstraint = _ConstraintSet().apply {
                clone(this@constraintLayout)

                navigationBackButton.connect(
                    STARTS of parentId margin dip(8),
                    VERTICAL of searchBarTIL
                )
                searchBarTIL.connect(
                    START to END of navigationBackButton margin dip(8),
                    END to START of cancelButton margin dip(16),
                    TOPS of parentId margin dip(16)
                )
                cancelButton.connect(
                    VERTICAL of searchBarTIL,
                    ENDS of parentId
                )
            }
            // The default set is applied at build time, so the bar opens in web-view mode before
            // any uiHelper call.
            webViewTopBarConstraint.applyTo(this)
        }.lparams(matchConstraint, dip(80))

        // Its height is the global top window inset. It reads searchBarCL.elevation, so it must be
        // created after the search bar.
        statusBarInset = customView<View> {
            id = R.id.webStatusBarInsetView
            background = MaterialShapeDrawable.createWithElevationOverlay(
                context,
                searchBarCL.elevation
            ).apply {
                fillColor = ColorStateList.valueOf(
                    context.colorAttr(
                        android.R.attr.colorBackground
                    )
                )
            }
            elevation = searchBarCL.elevation
        }.lparams(matchConstraint, globalTopWindowInset)
    }

    /**
     * Create WebView to show web content
     */
    private fun _ConstraintLayout.createContentView() {
        // The view stretches between its constraints. The extra bottom margin of
        // bottomNavBarHeight plus 1dp keeps its content above the bottom bar.
        webView = customView<ZipWebView> {
            setBackgroundColorAttr(R.attr.colorSurface)
            id = R.id.webView
            isVisible = true
        }.lparams(matchConstraint, matchConstraint) {
            bottomMargin = bottomNavBarHeight + dip(1)
        }

        // This is a 3dp bar with zero padding, so the custom progress drawable fills the whole
        // height. The !! throws if the drawable is missing.
        topProgressBar = horizontalProgressBar {
            id = R.id.webViewTopProgressBar
            setPadding(0, 0, 0, 0)
            val drawable = AppCompatResources.getDrawable(context, R.drawable.progress_bar_web_view_loader)!!
            progressDrawable = drawable
        }.lparams(matchConstraint, dip(3))

        // The empty state is built into this constraint layout through a delegate, with its image
        // hidden. The labelled receiver is the enclosing constraint layout, so its background
        // becomes white, replacing the colorBackground set in createView.
        emptyStateViewUI = EmptyStateViewUIImpl(AnkoContext.createDelegate(this)).apply {
            imageIV.isVisible = false
            this@createContentView.backgroundColorResource = android.R.color.white
        }

        // This overlay covers the same area as the web view. It stays hidden until
        // setupSearchPageUI opens the search page, and is focusable in touch mode.
        searchPageFL = frameLayout {
            id = R.id.webviewSearchResultFL
            setBackgroundColorAttr(R.attr.colorSurface)
            isVisible = false
            isFocusableInTouchMode = true
        }.lparams(matchConstraint, matchConstraint)
    }

    /**
     * Create the Warning/Tips
     */
    private fun _ConstraintLayout.createTipsView() {
        // The ripple alpha is taken from alphaEmphasisHigh. For example, 0.87 gives 255 × 0.87 =
        // 221.85, which rounds to 222. coerceIn keeps out-of-range attribute values within 0 to
        // 255.
        warningTV = textView {
            id = R.id.warningTextView
            isVisible = false
            val backgroundColor = colorAttr(R.attr.colorSurface)
            val rippleBaseColor = colorAttr(R.attr.colorOnSurface)
            val highEmphasisAlpha = context.attr(R.attr.alphaEmphasisHigh).float
            val rippleColor = ColorStateList.valueOf(
                rippleBaseColor.withAlpha(
                    (255 * highEmphasisAlpha).roundToInt().coerceIn(0, 255)
                )
            )
            val viewElevation = elevation
            // Use a RippleDrawable on supported API versions to get the ripple effect
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                background = MaterialShapeDrawable.createWithElevationOverlay(
                    context,
                    viewElevation
                ).apply {
                    if (backgroundColor != colorAttr(R.attr.colorSurface)) {
                        fillColor = ColorStateList.valueOf(backgroundColor)
                    }
                }

                foreground = RippleDrawable(rippleColor, null, null)
            } else { // For older API versions, wrap the background in a ripple
                val backgroundDrawable =
                    background ?: ColorDrawable(backgroundColor)
                background = RippleDrawable(rippleColor, backgroundDrawable, null)
            }

            background = AppCompatResources.getDrawable(context, R.drawable.vcn_webview_warning_bg)!!
            gravity = Gravity.CENTER
            val padding = dip(8)
            setPadding(padding, padding, padding, padding)
            // The text is capped at 300dp wide inside a matchConstraint width with 38dp side
            // margins, and clipToOutline clips it to the background's outline.
            maxWidth = dip(300)
            textColor = ContextCompat.getColor(context, R.color.white)
            clipToOutline = true
        }.lparams(width = matchConstraint) {
            horizontalMargin = dip(38)
        }

        // The bubble is built from the Body2 text style with theme id 0, meaning no extra overlay.
        // It stays hidden until shown, sitting bottomNavBarHeight above the bottom, with 24dp side
        // padding, 11dp top padding and 16dp bottom padding.
        hintTV = ankoView({ Body2.textViewFactory(it) }, 0) {
            id = R.id.navigationBarWebViewHintText
            isVisible = false
            backgroundResource = R.drawable.bg_arrow_down_text_bubble
            textColor = Color.WHITE
            gravity = Gravity.CENTER
            horizontalPadding = dip(24)
            topPadding = dip(11)
            bottomPadding = dip(16)
        }.lparams(wrapContent, wrapContent)
    }
}
