/*
 * A help-center web page is shown in a web view, and customer and navigation data are handed to
 * the page's scripts through a JavaScript bridge. The getInstance factory fills four delegated
 * properties: the URL, two customer JSON strings and a navigation JSON string. onViewCreated then
 * reads the URL to set the tracking name and load the page, so the factory must run before the
 * view is created. The ElevIOJSBridge built with this fragment calls back into the handler methods
 * to read the stored strings, close the screen and dismiss the loader.
 */
package co.syvelix.view.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import co.syvelix.R
import co.syvelix.data.model.pojo.settings.ZendeskEvent
import co.syvelix.data.model.service.Customer
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.toElevIOJSONStr
import co.syvelix.util.toZendeskJSONStr
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.common.ViewState
import co.syvelix.view.webview.AbstractWebFragment
import co.syvelix.view.webview.AndroidJavascriptBridge
import co.syvelix.view.webview.ElevIOJSBridge
import co.syvelix.view.webview.ZipWebViewUI
import co.syvelix.view.webview.ZipWebViewUIImpl
import org.jetbrains.anko.find
import org.json.JSONException
import org.json.JSONObject

@Deprecated("Not being used since 1.2.9 as we switch to new ZenDesk help center, but just keep this as reference")
class ElevioWebFragment : AbstractWebFragment<ElevioWebFragment>(), ZipWebViewUI<ElevioWebFragment> by ZipWebViewUIImpl(),
    ElevIOJSBridge.ElevIOCallbackHandler {

    var url: String by FragmentArgumentDelegate()
    var elevioUserJSONStr: String by FragmentArgumentDelegate()
    var zendeskUserJSONStr: String by FragmentArgumentDelegate()
    var navigationJSONStr: String by FragmentArgumentDelegate()

    /**
     * Assigned only in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var trackingPageName: String

    override val shouldHideBottomBar: Boolean = true
    override val shouldTrackPageViews: Boolean = true
    override val isLightStatusBar: Boolean = false
    /**
     * Always false, whatever the page has loaded.
     */
    override val isContentReady: Boolean
        get() = false

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so the base class has finished its own view setup before
        // this fragment touches its views.
        trackingPageName = url
        // The non-null assertion throws if the base class has not provided statusBarInset by now.
        ViewCompat.setBackgroundTintList(
            statusBarInset!!,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.zipNavy
                )
            )
        )
        webView.loadUrl(url)
    }

    override val webviewContainer: ConstraintLayout? get() = view?.find(R.id.webViewContainer)

    override fun getJavascriptBridge(): AndroidJavascriptBridge = ElevIOJSBridge(this)

    /**
     * Closing goes through the activity's back handling, and the cast throws if the host activity
     * is not an AbstractActivity.
     */
    override fun closeElevioWindow() {
        (requireActivity() as AbstractActivity).onBackPressed()
    }

    override fun getElevioUserDataStr(): String = elevioUserJSONStr

    override fun getZendeskUserDataStr(): String = zendeskUserJSONStr

    override fun getNavigationDataStr(): String = navigationJSONStr

    /**
     * Switches the screen to the CONTENT view state once the page reports it is ready.
     */
    override fun dismissLoader() = setupViewState(ViewState.CONTENT)

    companion object {
        @Throws(JSONException::class)
        fun getInstance(url: String, customer: Customer?, event: ZendeskEvent): ElevioWebFragment {
            val fragment = ElevioWebFragment()
            fragment.url = url
            // With no customer, both user strings become the empty JSON object "{}".
            fragment.elevioUserJSONStr = customer?.toElevIOJSONStr() ?: "{}"
            fragment.zendeskUserJSONStr = customer?.toZendeskJSONStr() ?: "{}"
            // The event's name becomes the "type" field, so an event named FOO yields
            // {"type":"FOO"}.
            fragment.navigationJSONStr =
                JSONObject().put("type", event.name).toString()
            return fragment
        }
    }
}
