/*
 * Builds the shop browser's merchant sheet through its constraint DSL and checks both the
 * constraints it sets and the layout they produce at 360x640dp. It also checks that the strings,
 * text sizes, drawable and button colours come from resources. createView runs before each test,
 * so both tests read the same freshly built view tree from root.
 */
package co.syvelix.view.shop.browser.prompt

import android.app.Application
import android.util.TypedValue
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.AppTestRunner
import co.syvelix.R
import org.jetbrains.anko.AnkoContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The shop browser's "this store takes Zip" sheet: its constraint DSL and its resources. */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class ShopsMerchantDialogUIImplTest {

    /**
     * Wraps the application with the app theme, so the text appearances and button overlay that
     * the sheet's views use resolve as they do in the app.
     */
    private lateinit var context: ContextThemeWrapper
    private lateinit var ui: ShopsMerchantDialogUIImpl
    private lateinit var root: ConstraintLayout

    /**
     * Truncates to whole pixels, matching how dimensions are turned into pixel sizes; at density
     * 1.5, for example, 40dp gives 60px.
     */
    private fun px(dp: Int) = (dp * context.resources.displayMetrics.density).toInt()

    @Before
    fun createView() {
        context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // The UI object is kept because the second test reads its doneButton field directly.
        ui = ShopsMerchantDialogUIImpl()
        // As ShopsMerchantDialogFragment.onCreateView does
        root = ui.createView(AnkoContext.create(context, ShopsMerchantDialogFragment())) as ConstraintLayout
    }

    @Test
    fun applyConstraintSetStacksTitleBodyImageAndButton() {
        val title = root.findViewById<TextView>(R.id.shopsErrorDialogTitle)
        val body = root.findViewById<TextView>(R.id.shopsErrorBodyText)
        val image = root.findViewById<ImageView>(R.id.shopsSelectZipAtCheckoutImage)
        val button = root.findViewById<View>(R.id.shopsErrorDoneButton)

        // Each cast assumes the views sit directly in the ConstraintLayout; other parent layout
        // params would throw here.
        val titleLp = title.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, titleLp.topToTop)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, titleLp.startToStart)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, titleLp.endToEnd)
        assertEquals(px(40), titleLp.topMargin)
        val bodyLp = body.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(title.id, bodyLp.topToBottom)
        assertEquals(px(16), bodyLp.topMargin)
        val imageLp = image.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(body.id, imageLp.topToBottom)
        // With the "H," prefix, ConstraintLayout derives the height from the width at 539:236.
        assertEquals("H,539:236", imageLp.dimensionRatio)
        val buttonLp = button.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(image.id, buttonLp.topToBottom)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, buttonLp.bottomToBottom)
        assertEquals(px(40), buttonLp.bottomMargin)

        // Measured with exact specs at the full screen size, so the positions below are those of a
        // 360x640dp sheet.
        val width = px(360)
        root.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(px(640), MeasureSpec.EXACTLY)
        )
        // Layout must follow measure for the view edges read below to be set.
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)

        // 40dp from the top, 24dp in from both sides (matchConstraint fills the space between)
        assertEquals(px(40), title.top)
        assertEquals(px(24), title.left)
        assertEquals(width - px(24), title.right)
        assertTrue(title.height > 0)
        // each one below the one before, with the DSL's margins
        assertEquals(title.bottom + px(16), body.top)
        assertEquals(px(24), body.left)
        // The image sits 24dp below the body.
        assertEquals(body.bottom + px(24), image.top)
        // the image spans wider (6dp sides) and keeps its 539:236 ratio
        assertEquals(px(6), image.left)
        assertEquals(width - px(6), image.right)
        // At 360dp the image is 348dp wide, so its height is about 348 × 236 / 539 ≈ 152.4dp; the
        // 1.0 delta allows for rounding to whole pixels.
        assertEquals(image.width * 236.0 / 539, image.height.toDouble(), 1.0)
        assertEquals(px(24), button.left)
        assertEquals(px(50), button.height)
        // The button is pinned both below the image and to the parent's bottom, so its exact place
        // depends on the space left; the test checks only that it keeps both margins.
        assertTrue(button.top >= image.bottom + px(32))
        assertTrue(button.bottom <= root.height - px(40))
    }

    @Test
    fun stringsStylesAndDrawableComeFromTheResources() {
        val title = root.findViewById<TextView>(R.id.shopsErrorDialogTitle)
        val body = root.findViewById<TextView>(R.id.shopsErrorBodyText)
        val image = root.findViewById<ImageView>(R.id.shopsSelectZipAtCheckoutImage)
        // Taken from the UI object's field rather than by id, so the button's text and tint can be
        // read from it.
        val button = ui.doneButton
        val metrics = context.resources.displayMetrics

        assertEquals(context.getString(R.string.shops_merchant_experience_dialog_title), title.text.toString())
        assertEquals(context.getString(R.string.shops_merchant_experience_dialog_body), body.text.toString())
        assertEquals(context.getString(R.string.failure_okay_got_it), button.text.toString())

        // Title3Bold and Body1 text appearances: 24sp and 16sp
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, metrics), title.textSize, 0.01f)
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, metrics), body.textSize, 0.01f)

        // R.drawable.img_shops_select_zip
        assertNotNull(image.drawable)
        assertTrue(image.drawable.intrinsicWidth > 0)

        // Theme overlay WidgetOverlay.Zip.Button.Filled -> Widget.Zip.Button.Filled: white text on zipNavy, not all caps
        assertEquals(context.getColor(R.color.white), button.currentTextColor)
        // Fails with a null error if the button has no background tint list.
        assertEquals(context.getColor(R.color.zipNavy), button.backgroundTintList!!.defaultColor)
        assertFalse(button.isAllCaps)
    }
}
