/*
 * Builds the view tree for a two-factor verification dialog with the Anko DSL, stacking a title, a
 * description, a pin entry field with a small spinner beside it, an error row, and a row holding a
 * resend button and a verify button. Each child is created and added first, and one constraint set
 * at the end positions them all, because the constraints refer to views that must already exist.
 * The view fields are filled in while createView runs, so the dialog may read them only after that
 * call.
 */
package co.syvelix.view.mfa

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Caption1
import co.syvelix.view.common.theme.Title4Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.internals.AnkoInternals

class TwoFactorDialogUIImpl<T : DialogFragment> : TwoFactorDialogUI<T> {

    /**
     * These are lateinit, so reading any of them before createView has run throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var twoFactorDesc: TextView
    override lateinit var pincodeEditText: CustomPinEntryEditText
    override lateinit var progressBar: ProgressBar
    override lateinit var errorConstraint: ConstraintLayout
    override lateinit var errorIconIV: ImageView
    override lateinit var errorMessageTv: TextView
    override lateinit var resendCode: MaterialButton
    override lateinit var verifyBtn: MaterialButton

    /**
     * Returns the root ConstraintLayout; the matchConstraint widths below get their real size only
     * from the start and end constraints set at the end.
     */
    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        constraintLayout {
            id = R.id.instoreHelpDialogContent
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)

            // Held only in a local, since the description and the constraint block need it but no
            // caller does.
            val title = ankoView(Title4Bold::textViewFactory, 0) {
                id = R.id.twoFactorTitleTextView
                textSize = 22f
                gravity = Gravity.START
                setText(R.string.mfa_title)
            }.lparams(matchConstraint, wrapContent) {
                topMargin = dip(32)
                marginStart = dip(26)
                marginEnd = dip(26)
            }

            twoFactorDesc = ankoView(Body2::textViewFactory, 0) {
                id = R.id.twoFactorDescTextView
                textSize = 15f
                gravity = Gravity.START
                textColorResource = R.color.zipText1
                setText(R.string.mfa_desc1)
            }.lparams(matchConstraint, wrapContent) {
                topMargin = dip(8)
                marginStart = dip(26)
                marginEnd = dip(26)
            }

            pincodeEditText = customView<CustomPinEntryEditText> {
                id = R.id.pincodeEditText
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(32)
                marginStart = dip(26)
            }

            // Starts GONE; the TOP to TOP and BOTTOM to BOTTOM constraints below centre the 24dp
            // spinner vertically on the pin field.
            progressBar = progressBar {
                id = R.id.mfaProgressbar
                visibility = View.GONE
            }.lparams(dip(24), dip(24)) {
                marginEnd = dip(36)
                bottomMargin = dip(2)
            }

            // INVISIBLE rather than GONE keeps the row's height, so the resend button below does
            // not jump when an error message appears.
            errorConstraint = constraintLayout {
                id = R.id.errorConstraint
                visibility = View.INVISIBLE
                errorIconIV = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.errorIconIV
                    setImageResource(R.drawable.ic_error_failure)
                }

                errorMessageTv = ankoView(Caption1::textViewFactory, 0) {
                    id = R.id.errorMessageTextView
                    textColorResource = R.color.zipErrorRed
                }.lparams(wrapContent, wrapContent) {
                    marginStart = dip(10)
                }
                // Inner constraints put the message directly after the icon, with the 10dp start
                // margin as the gap.
                applyConstraintSet {
                    errorIconIV.connect(STARTS of parentId)
                    errorMessageTv.connect(START to END of errorIconIV)
                }
            }.lparams(matchParent, wrapContent) {
                marginStart = dip(26)
            }

            // The first value is the label when it is a string resource; the remaining values are
            // themes stacked onto the button's context.
            val resendArgs = intArrayOf(R.string.mfa_resend, R.style.WidgetOverlay_Zip_Button_Text_MfaResend)
            // For example, this gives [mfa_resend, Button_Text, MfaResend]; takeLast(1) keeps only
            // the resend overlay style, so the generic button text style is applied before it.
            val buttonArgs = intArrayOf(
                    resendArgs.first(),
                    R.style.WidgetOverlay_Zip_Button_Text,
                    *resendArgs.takeLast(1).toIntArray()
            )
            // If the first value's resource type is "string", it becomes the label and only the
            // values after it are used as themes; otherwise every value is treated as a theme and
            // the button gets no text.
            resendCode = (buttonArgs.firstOrNull()
                    ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
                    ?.let { stringRes ->
                        val themedContext = buttonArgs.sliceArray(1..buttonArgs.lastIndex)
                                .filter { it != 0 }
                                .fold(AnkoInternals.getContext(this@constraintLayout)) { ctx, theme ->
                                    ContextThemeWrapper(ctx, theme)
                                }
                        AnkoMaterialComponents.MATERIAL_BUTTON(themedContext).apply {
                            text = context.getString(stringRes)
                            id = R.id.resendCodeTextView
                            textColorResource = R.color.zipActiveBlue
                            // The factory is called directly rather than through ankoView, so the
                            // button has to be added to the layout by hand here before lparams can
                            // apply.
                            AnkoInternals.addView(this@constraintLayout, this)
                        }
                    }
                    ?: run {
                        val themedContext = buttonArgs
                                .filter { it != 0 }
                                .fold(AnkoInternals.getContext(this@constraintLayout)) { ctx, theme ->
                                    ContextThemeWrapper(ctx, theme)
                                }
                        // Fallback path with the same id, colour and manual add, but the button is
                        // built on the full array as themes.
                        AnkoMaterialComponents.MATERIAL_BUTTON(themedContext).apply {
                            id = R.id.resendCodeTextView
                            textColorResource = R.color.zipActiveBlue
                            AnkoInternals.addView(this@constraintLayout, this)
                        }
                    }).lparams(wrapContent, wrapContent) {
                topMargin = dip(24)
                marginStart = dip(22)
                marginEnd = dip(26)
                // Because resendCode is also tied to the parent's bottom, this margin sets the
                // space under the last row and so, with wrapContent height, the dialog's bottom
                // padding.
                bottomMargin = dip(48)
            }

            // Hidden until shown elsewhere; horizontalBias 1.0 pushes it to the end of the space
            // between resendCode's end and the parent's end.
            verifyBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Filled) {
                id = R.id.verifyBtn
                elevation = 0f
                textSize = 15f
                verticalPadding = dip(10)
                horizontalPadding = dip(12)
                visibility = View.INVISIBLE
                text = "Verify"
            }.lparams(wrapContent, dip(50)) {
                marginStart = dip(16)
                marginEnd = dip(42)
                horizontalBias = 1.0f
            }

            // Runs after every child has been added and assigned, since connect needs each
            // referenced view to be in the layout.
            applyConstraintSet {
                title.connect(
                        STARTS of parentId,
                        ENDS of parentId,
                        TOPS of parentId
                )
                twoFactorDesc.connect(
                        STARTS of parentId,
                        ENDS of parentId,
                        TOP to BOTTOM of title
                )
                pincodeEditText.connect(
                        STARTS of parentId,
                        ENDS of parentId,
                        TOP to BOTTOM of twoFactorDesc
                )
                progressBar.connect(
                        START to END of pincodeEditText,
                        ENDS of parentId,
                        BOTTOM to BOTTOM of pincodeEditText,
                        TOP to TOP of pincodeEditText
                )
                errorConstraint.connect(
                        STARTS of parentId,
                        TOP to BOTTOM of pincodeEditText
                )
                // Linking top to the error row and bottom to the parent makes this row the last in
                // the vertical chain, which fixes the layout's wrapped height.
                resendCode.connect(
                        STARTS of parentId,
                        TOP to BOTTOM of errorConstraint,
                        BOTTOMS of parentId
                )
                // VERTICAL of resendCode aligns its top and bottom with the resend button, so both
                // buttons share one row.
                verifyBtn.connect(
                        VERTICAL of resendCode,
                        ENDS of parentId,
                        START to END of resendCode
                )
            }
        }
    }
}
