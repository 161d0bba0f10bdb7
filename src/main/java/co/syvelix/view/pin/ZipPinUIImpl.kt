/*
 * Builds the PIN-entry screen with Anko inside one RelativeLayout, with a toolbar at the top, then
 * a title, the PIN field and a hidden error line stacked below it, and a forgot-password button
 * pinned to the bottom. createView assigns each lateinit view property as it creates that view, so
 * callers must run createView before touching them. The two TextView extensions show or reset the
 * remaining-attempts message on the error view. Before each Material widget is built,
 * themedContext stacks theme overlays onto the parent's context.
 */
package co.syvelix.view.pin

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

class ZipPinUIImpl : ZipPinUI {
    /**
     * These are assigned only inside createView, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var pincodeTitleTv: TextView
    override lateinit var pincodeEditTxt: PinEntryEditText
    override lateinit var pincodeErrorTxt: TextView
    override lateinit var forgotPasswordBtn: MaterialButton
    override lateinit var toolbar: Toolbar

    override fun TextView.updateErrorText(remainingAttempts: Long) {
        visibility = View.VISIBLE

        // The "s" is added only above one, so 3 gives "3 attempts remaining", 1 gives "1 attempt
        // remaining", and 0 gives "0 attempt remaining".
        text = "$remainingAttempts attempt${
            if (remainingAttempts > 1) {
                "s"
            } else {
                ""
            }
        } remaining"
    }

    override fun TextView.clearErrorText() {
        // INVISIBLE rather than GONE keeps the view's space reserved, so showing the message later
        // does not shift the layout.
        visibility = View.INVISIBLE
        text = null
    }

    // Wraps the manager's context in each non-zero theme overlay, in order
    private fun ViewManager.themedContext(themes: IntArray): Context =
        themes.filter { it != 0 }
            .fold(AnkoInternals.getContext(this)) { context, theme -> ContextThemeWrapper(context, theme) }

    override fun createView(ui: AnkoContext<ZipPinFragment>): View {
        with(ui) {
            return relativeLayout(R.style.ThemeOverlay_Light) {
                fitsSystemWindows = true
                isFocusable = false
                isFocusableInTouchMode = false

                // The Login overlay wraps the context last, so where both overlays set the same
                // attribute, its value wins.
                toolbar = AnkoMaterialComponents.MATERIAL_TOOLBAR(
                    themedContext(intArrayOf(R.style.WidgetOverlay_Zip_Toolbar, R.style.WidgetOverlay_Zip_Toolbar_Login))
                ).apply {
                    id = R.id.toolbar
                    // Clearing the icon leaves the toolbar with no navigation button.
                    navigationIcon = null
                }.also { AnkoInternals.addView(this, it) }
                    .lparams(matchParent, dimen(R.dimen.toolbarHeight)) {
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        addRule(RelativeLayout.ALIGN_PARENT_START)
                    }

                // A theme of 0 means the view gets no extra overlay and keeps the layout's themed
                // context.
                pincodeTitleTv = ankoView({ ctx -> Title2Bold.textViewFactory(ctx) }, 0) {
                    id = R.id.loginTitleTv
                    setText(R.string.login_title)
                }.lparams(matchParent, wrapContent) {
                    marginStart = dip(24)
                    // RelativeLayout rules point at view ids, which is why each anchored view gets
                    // an id before it is referenced.
                    below(toolbar)
                }

                pincodeEditTxt = customView<PinEntryEditText> {
                    id = R.id.pincodeEditTxt
                }.lparams {
                    topMargin = dip(15)
                    marginStart = dip(24)
                    below(pincodeTitleTv)
                }

                pincodeErrorTxt = ankoView({ ctx -> Body1.textViewFactory(ctx) }, 0) {
                    id = R.id.pincodeErrorTxt
                    visibility = View.INVISIBLE
                    textColorResource = R.color.pin_code_error_text_color
                }.lparams {
                    topMargin = dip(15)
                    marginStart = dip(24)
                    below(pincodeEditTxt)
                }

                // With these values, forgotPasswordBtnArgs becomes [pincode_forgot_btn,
                // WidgetOverlay_Zip_Button_Text, ColorOverlay_PrimaryToSecondaryLight].
                val forgotPasswordBtnRes = intArrayOf(
                    R.string.pincode_forgot_btn,
                    R.style.ColorOverlay_PrimaryToSecondaryLight
                )
                // text res first, then the text button style, then the remaining overlays
                val forgotPasswordBtnArgs = intArrayOf(
                    forgotPasswordBtnRes.first(),
                    R.style.WidgetOverlay_Zip_Button_Text,
                    *forgotPasswordBtnRes.takeLast(1).toIntArray()
                )
                forgotPasswordBtn = (forgotPasswordBtnArgs.firstOrNull()
                    // check if it's a valid string res id
                    ?.takeIf {
                        // getResourceTypeName throws Resources.NotFoundException for an id that
                        // does not exist. So the fallback below is reached only for an existing id
                        // whose type is not string.
                        ZipApp.context.resources.getResourceTypeName(it) == "string"
                    }
                    // if valid
                    // use it as text and the rest as theme overlays
                    ?.let { forgotPasswordRes ->
                        AnkoMaterialComponents.MATERIAL_BUTTON(
                            themedContext(forgotPasswordBtnArgs.sliceArray(1..forgotPasswordBtnArgs.lastIndex))
                        ).apply {
                            // The text is resolved through the button's own themed context. The
                            // string branch passes only the entries from index 1 on as overlays,
                            // so the text style applies first and the colour overlay on top.
                            text = context.getString(forgotPasswordRes)
                            id = R.id.forgotPasswordTv
                        }.also { AnkoInternals.addView(this, it) }
                    } ?:
                    // else if not
                    // use every entry as a theme overlay
                    AnkoMaterialComponents.MATERIAL_BUTTON(
                        themedContext(forgotPasswordBtnArgs)
                    ).apply {
                        // In this branch the first entry is also applied as a theme overlay, and
                        // no text is set.
                        id = R.id.forgotPasswordTv
                    }.also { AnkoInternals.addView(this, it) })
                    .lparams(wrapContent, wrapContent) {
                        bottomMargin = dip(12)
                        // The button is anchored to the parent's bottom edge, independent of the
                        // stack above, so error visibility never moves it.
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }
            }
        }
    }
}
