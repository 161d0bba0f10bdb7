/*
 * Builds a notification card through Anko and exposes its card, icon, title and subtitle views
 * through TapAndZipNotificationUi properties. UI events go to the supplied relay.
 */
package co.syvelix.view.tapandzip.widget

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.R
import co.syvelix.view.common.UiEvent

import com.jakewharton.rxrelay2.PublishRelay

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr

class TapAndZipNotificationUiImpl(val ui: AnkoContext<ViewGroup>, override val uiEvents: PublishRelay<UiEvent>) :
    TapAndZipNotificationUi,
    AnkoComponent<ViewGroup> {

    /**
     * These views are lateinit, so reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var statusNotificationCard: ConstraintLayout
    override lateinit var statusNotificationIconIv: ImageView
    override lateinit var statusNotificationTitleTv: TextView
    override lateinit var statusNotificationSubtitleTv: TextView

    init {
        // The view is created during construction, so it exists as soon as the object does; the
        // View returned by createView is not kept here.
        createView(ui)
    }

    // The light overlay is only applied when the current theme is a light one
    override fun createView(ui: AnkoContext<ViewGroup>): View = ui.notificationInfoCard(
        intArrayOf(
            if (ui.ctx.attr(R.attr.isLightTheme).data != 0) R.style.ThemeOverlay_Light else 0,
            R.style.WidgetOverlay_Zip_CardView_ProductOverview
        )
    )
}
