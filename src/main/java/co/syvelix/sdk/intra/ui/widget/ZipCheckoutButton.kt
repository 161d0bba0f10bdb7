/*
 * A Material button that shows Zip branding and, once `init` has supplied an activity, cart and
 * request code, starts the Zip checkout when clicked. Styling values are read from XML attributes
 * at construction but are only applied on the first draw, after which the attribute array is
 * recycled. The click handler is bound after each layout pass. A click checks that the cart is
 * set, gets the activity from a weak reference and calls `Zip` checkout. Any throwable from these
 * steps is logged and passed to the optional listener, so `init` must run before the first click.
 */
package co.syvelix.sdk.intra.ui.widget

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import co.syvelix.sdk.core.internal.error.ZipSDKException
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.sdk.core.internal.helper.ext.logThrowable
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLogger
import co.syvelix.sdk.intra.R
import co.syvelix.sdk.intra.Zip
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import com.google.android.material.button.MaterialButton
import java.lang.ref.WeakReference

/**
 * Button that starts the Zip checkout flow when clicked.
 * */
class ZipCheckoutButton(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs) {

    /**
     * Only set by `init`; `validate` uses its initialized state to detect a click that happens
     * before `init`.
     */
    private lateinit var shoppingCart: ZipShoppingCart
    /**
     * Kept separately so the error message can still name the activity after the weak reference
     * has been cleared.
     */
    private lateinit var activityName: String
    /**
     * Held from construction until the first draw, which reads and then recycles it, so the values
     * are applied once the view is ready to render.
     */
    private val attributes: TypedArray =
        context.obtainStyledAttributes(attrs, co.syvelix.sdk.intra.R.styleable.ZipCheckoutButton, 0, 0)
    /**
     * Ensures the attributes are applied only once, since the `TypedArray` is recycled right after
     * and must not be read again.
     */
    private var hasSet = false
    /**
     * Stays -1 until `init` supplies the caller's code.
     */
    private var requestCode = -1
    /**
     * Weak, so the button does not keep a finished activity from being garbage collected.
     */
    private lateinit var activity: WeakReference<Activity>
    private var listener: ZipButtonExceptionListener? = null

    /**
     * @param act - Your [Activity] where this view will reside
     * @param shoppingCart - [ZipShoppingCart]
     * @param requestCode - Used as a primary reference when this flow was started for result.
     * */
    fun init(act: Activity, shoppingCart: ZipShoppingCart, requestCode: Int) {
        this.activity = WeakReference(act)
        this.activityName = act.javaClass.simpleName
        this.shoppingCart = shoppingCart
        this.requestCode = requestCode
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs on every layout pass, not just the first, so the click binding is set again each
        // time the view is laid out.
        bindViewEvents()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!hasSet) {
            setAttrs()
            attributes.recycle()
            hasSet = true
        }
    }

    private fun setAttrs() {
        val ctx = context
        val resource = resources
        // With no tint, the logo keeps its own colours instead of taking on the button's tint.
        this.iconTint = null
        this.iconPadding = resource.getDimension(R.dimen.co_syvelix_margin_small).toInt()
        // Falls back to placing the icon at the start of the text when the attribute is not set.
        this.iconGravity = attributes.getInt(R.styleable.ZipCheckoutButton_zip_button_icon_position, MaterialButton.ICON_GRAVITY_TEXT_START)
        //Text
        val text = attributes.getString(R.styleable.ZipCheckoutButton_android_text)
            ?: resource.getString(R.string.co_syvelix_drop_button_text)
        this.text = text

        //Color
        val defaultColor = ContextCompat.getColor(ctx, R.color.co_syvelix_zipNavy)
        val btnColor = attributes.getColor(R.styleable.ZipCheckoutButton_zip_button_color, defaultColor)
        // `valueOf` produces a single-colour list, so every button state uses the same background
        // colour.
        this.backgroundTintList = toColorState(btnColor)

        //Font Color
        val defaultFontColor = ContextCompat.getColor(ctx, R.color.co_syvelix_zipWhite)
        val fontColor = attributes.getColor(R.styleable.ZipCheckoutButton_zip_button_font_color, defaultFontColor)
        this.setTextColor(fontColor)

        //Drawable Logo
        val resDrawable = co.syvelix.sdk.ui.R.drawable.co_syvelix_ic_zip_logo_white_text
        val maskDrawable = ContextCompat.getDrawable(ctx, resDrawable)
        this.icon = maskDrawable
    }

    private fun toColorState(color: Int): ColorStateList = ColorStateList.valueOf(color)

    /**
     * Sets the listener that is notified when handling a click fails.
     * */
    fun setOnZipButtonClickException(listener: ZipButtonExceptionListener) {
        this.listener = listener
    }

    private fun bindViewEvents() {
        this.clicks {
            zipSDKLogger.verbose("User clicked Pay with Zip Button")
            try {
                validate()

                // Returns null once the activity has been collected, which is turned into a
                // `ZipSDKException`.
                val act = activity.get()
                    ?: throw ZipSDKException(message = "Activity $activityName does not exist anymore.")
                Zip.getInstance().checkout(act, requestCode, shoppingCart)
            } catch (ex: Throwable) {
                ex.logThrowable(true)
                listener?.onError(ex)
            }
        }
    }

    private fun validate() {
        // `init` assigns the activity and its name before the cart, so a set cart means the weak
        // reference and `activityName` are set too.
        check(::shoppingCart.isInitialized) {
            "Please ensure you have initialized your checkout button"
        }
    }

    interface ZipButtonExceptionListener {
        fun onError(throwable: Throwable)
    }
}
