/*
 * Builds a full-screen dimmed overlay with a centred pulsing indicator using Anko and keeps the
 * indicator view for callers.
 */
package co.syvelix.view.common

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import co.syvelix.R
import co.syvelix.util.colorAttr
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout

/**
 * A default implementation of [LoadingIndicatorUI]
 */
class LoadingIndicatorUIImpl<C : Fragment> : LoadingIndicatorUI<C> {
    /**
     * Never assigned here, so the owner must set it before anything reads it.
     */
    override lateinit var dialogRef: Dialog
    override lateinit var loadingIndicator: AVLoadingIndicatorView

    override fun createView(ui: AnkoContext<C>): View = ui.run {
        frameLayout {
            backgroundColorResource = R.color.black_54a
            // Being clickable, the overlay consumes touches so they do not reach views beneath it.
            isClickable = true

            val indicator = customView<AVLoadingIndicatorView> {
                setIndicator("BallPulseIndicator")
                setIndicatorColor(colorAttr(R.attr.colorOnSurface))
                // A 50dp square centred within the overlay.
                layoutParams = FrameLayout.LayoutParams(dip(50), dip(50), Gravity.CENTER)
            }
            // Set only when createView runs, so reading it earlier throws.
            loadingIndicator = indicator
            indicator.show()
        }
    }
}
