/*
 * Draws a row of underlined character slots in place of the normal edit text look. The constructor
 * applies a theme overlay, limits input to CUSTOM_PIN_LENGTH characters, removes the background,
 * converts the slot width and gap from dp to pixels, and blocks the text-selection action mode. On
 * every draw, onDraw works out the padded content box, rebuilds the grey and blue paints through
 * setStrokePaint, and then draws one underline per slot. The slot that the next character will
 * fill gets the blue underline, and each typed character is drawn above its own slot.
 */
package co.syvelix.view.mfa

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import co.syvelix.R

/**
 * This class handles the design of the custom Edit Text for the mfa flow.
 */
class CustomPinEntryEditText : AppCompatEditText {
    /**
     * mSpace and mCharSize start as dp values and become pixel values in place when the
     * constructor calls dp2px.
     */
    private var mSpace = 10F
    private var mCharSize = 40F
    private var mNumChars = CUSTOM_PIN_LENGTH
    private var mCanvasWidth = 0
    private var mCanvasHeight = 0
    private var mCanvasRight = 0
    private var mCanvasLeft = 0
    private var mCanvasTop = 0
    private var mCanvasBottom = 0
    private lateinit var mStrokePaint: Paint
    private lateinit var mStrokePaintBlue: Paint
    private var mCanvas: Canvas? = null

    /**
     * Default constructor.
     */
    constructor(context: Context) :
        super(
            ContextThemeWrapper(
                context,
                R.style.WidgetOverlay_Zip_EditText_Pincode_TwoFactorAuth
            )
        ) {
        // The length filter stops input at the same count as mNumChars, so every character has a
        // slot to draw in.
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(CUSTOM_PIN_LENGTH))
        setBackgroundResource(0)

        mSpace = dp2px(mSpace)
        mCharSize = dp2px(mCharSize)

        // Returning false from onCreateActionMode stops the copy and paste selection menu from
        // opening.
        super.setCustomSelectionActionModeCallback(object : ActionMode.Callback {
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode) {}

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return false
            }
        })
    }

    /**
     * super.onDraw is never called, so the widget's own text and cursor are not painted; only
     * these slots are.
     */
    override fun onDraw(canvas: Canvas) {
        mCanvas = canvas

        mCanvasWidth = width - paddingStart - paddingEnd
        mCanvasHeight = height - paddingTop - paddingBottom

        mCanvasLeft = paddingStart
        mCanvasTop = paddingTop
        mCanvasRight = width - paddingEnd
        mCanvasBottom = height - paddingBottom

        mStrokePaint = Paint()
        mStrokePaintBlue = Paint()

        setStrokePaint()

        var left = mCanvasLeft.toFloat()

        paint.color = Color.BLACK
        // The array holds one measured width for each character typed so far.
        val textWidths = FloatArray(text?.length ?: 0)
        paint.getTextWidths(text, 0, textWidths.size, textWidths)
        for (i in 0 until mNumChars) {
            // The text baseline sits one third of the content height above the bottom. For
            // example, a content height of 90px puts the baseline 30px above the underline.
            val middle = (mCanvasBottom - mCanvasTop) / 3f

            // When all slots are filled, no index equals the text length, so no slot is blue.
            if (i == text.toString().length) {
                canvas.drawLine(
                    left,
                    mCanvasBottom.toFloat(),
                    left + mCharSize,
                    mCanvasBottom.toFloat(),
                    mStrokePaintBlue
                )
            } else {
                canvas.drawLine(
                    left,
                    mCanvasBottom.toFloat(),
                    left + mCharSize,
                    mCanvasBottom.toFloat(),
                    mStrokePaint
                )
            }

            if (text != null && (text?.length ?: 0) > i) {
                // Each character is centred by the measured width of the first character.
                canvas.drawText(
                    text.toString(),
                    i,
                    i + 1,
                    left + mCharSize / 2 - textWidths[0] / 2,
                    mCanvasBottom - middle,
                    paint
                )
            }
            // At density 2 each slot starts 100px after the previous one: 80px of slot plus a 20px
            // gap.
            left += mCharSize + mSpace
        }
    }

    private fun setStrokePaint() {
        mStrokePaint = Paint()
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.color = ContextCompat.getColor(context, R.color.zipLightGrey)
        // The 5px stroke width is used as raw pixels and is not passed through dp2px.
        mStrokePaint.strokeWidth = CustomPinEntryEditText.DEFAULT_BORDER_WIDTH
        mStrokePaintBlue = Paint()
        mStrokePaintBlue.style = Paint.Style.STROKE
        mStrokePaintBlue.color = ContextCompat.getColor(context, R.color.zipActiveBlue)
        mStrokePaintBlue.strokeWidth = CustomPinEntryEditText.DEFAULT_BORDER_WIDTH
    }

    private fun dp2px(dp: Float): Float {
        // For example, 40dp at density 2.5 gives 100px.
        return dp * (resources.displayMetrics.density)
    }

    companion object {
        const val DEFAULT_BORDER_WIDTH = 5.0f
    }
}
