/*
 * Builds the QR scanner screen from QRFragmentUiImpl's Anko DSL in a themed context, with no
 * activity, and checks the view tree it produces. The checks cover the root's id and size, the
 * order of the root's children, the hint's constraint-layout sizes, text and colour, the nested
 * scan frame, and the overlay's starting visibility. Sizes are compared in pixels converted from
 * dp with the context's display density, so the expected numbers follow whatever density the test
 * runs at.
 */
package co.syvelix.view.instore.v2.qr

import android.app.Application
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.AppTestRunner
import co.syvelix.R
import com.journeyapps.barcodescanner.BarcodeView
import org.jetbrains.anko.AnkoContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The QR scanner screen's Anko code (frameLayout, imageView, imageButton, lparams, dip, padding, textColorResource). */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class QRFragmentUiImplTest {

    @Test
    fun ankoBuildsTheScannerScreen() {
        // AppTheme is applied so theme attributes resolve while the views are created.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // Converts dp to px and truncates, the same way dip() does, so the comparisons match
        // exactly. For example, at density 1.5, 264 dp gives 396 px and 230 dp gives 345 px.
        val px = { dp: Int -> (dp * context.resources.displayMetrics.density).toInt() }
        val ui = QRFragmentUiImpl()

        // The QrFragment is only the owner handed to AnkoContext. It is never attached to an
        // activity.
        val root = ui.createView(AnkoContext.create(context, QrFragment()))

        // createView must both return the root and keep it in rootLayout.
        assertSame(ui.rootLayout, root)
        assertEquals(R.id.instoreOverviewContainer, root.id)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.layoutParams.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.layoutParams.height)
        // The scanner goes in first, through AnkoInternals.addView, then the views the DSL adds, in order.
        val rootIds = (0 until (root as ViewGroup).childCount).map { root.getChildAt(it).id }
        assertEquals(
            listOf(R.id.qrScannerView, R.id.qrTorchButton, R.id.qrHelpHintContainer, R.id.qrHelpHintIcon,
                R.id.qrHelpHintText, R.id.qrScannerViewOverlay, R.id.qrScannerFrameWrapper),
            rootIds
        )
        // findViewById searches the whole tree, so these two lines check each view's type, not its
        // position.
        assertTrue(root.findViewById<android.view.View>(R.id.qrScannerView) is BarcodeView)
        assertTrue(root.findViewById<android.view.View>(R.id.qrTorchButton) is ImageButton)

        // lparams(dip(264), dip(40)) and lparams(dip(20), dip(20)) inside the constraint layout
        val hint = ui.helpHintContainer
        assertTrue(hint.layoutParams is ConstraintLayout.LayoutParams)
        assertEquals(px(264), hint.layoutParams.width)
        assertEquals(px(40), hint.layoutParams.height)
        // The icon's size is checked, but the type of its layout params is not.
        assertEquals(px(20), ui.helpHintIcon.layoutParams.width)
        assertEquals(px(20), ui.helpHintIcon.layoutParams.height)

        // Text from the string resource, colour from textColorResource = R.color.white
        assertEquals(context.getString(R.string.qr_hint_text), ui.helpHintText.text.toString())
        assertEquals(context.getColor(R.color.white), ui.helpHintText.currentTextColor)

        // Nested frameLayout { frameLayout { imageView; imageView } } with the 230dp frame edge
        val wrapper = ui.scanAreaViewWrapper
        assertEquals(R.id.qrScannerFrameWrapper, wrapper.id)
        // The frame is the wrapper's first child. The holder and the logo are the frame's first
        // and second children, in that order.
        assertSame(ui.scanAreaView, wrapper.getChildAt(0))
        assertEquals(px(230), ui.scanAreaView.layoutParams.width)
        assertEquals(px(230), ui.scanAreaView.layoutParams.height)
        assertTrue(ui.scanAreaView.layoutParams is FrameLayout.LayoutParams)
        assertSame(ui.qrImageHolder, ui.scanAreaView.getChildAt(0))
        assertSame(ui.qrImageZipLogo, ui.scanAreaView.getChildAt(1))
        assertEquals(ImageView.ScaleType.FIT_CENTER, ui.qrImageHolder.scaleType)
        // Only the left and bottom padding are checked, each 16 dp.
        assertEquals(px(16), ui.qrImageHolder.paddingLeft)
        assertEquals(px(16), ui.qrImageHolder.paddingBottom)
        assertEquals(px(92), ui.qrImageZipLogo.layoutParams.width)
        assertNotNull(ui.qrImageZipLogo.drawable)
        // The overlay starts invisible.
        assertEquals(android.view.View.INVISIBLE, ui.overlayBackground.visibility)
    }
}
