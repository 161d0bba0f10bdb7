/*
 * Builds, in code, the layout of an account-choice dialog: a cancel button pinned top-right, a
 * heading, two tappable account cards and a continue button stacked below one another. createView
 * is what assigns every exposed view field, so it must run before any of them is read. Each card
 * is its own ConstraintLayout whose children are placed by a constraint set cloned from that card.
 * The outer layout is placed the same way once all of its children exist. The continue button
 * starts dimmed and unclickable, and nothing here changes that.
 */
package co.syvelix.view.common.widgets.accountselector

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Bold
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.verticalMargin

internal class AccountSelectorUIImpl<T : DialogFragment> : AccountSelectorUI<T> {

    /**
     * All eight views are assigned only inside createView, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var cancelButton: Button
    override lateinit var continueButton : Button
    override lateinit var zipPayAccount: ConstraintLayout
    override lateinit var zipMoneyAccount: ConstraintLayout
    override lateinit var zipPayAmountText: TextView
    override lateinit var zipPayTitleText: TextView
    override lateinit var zipMoneyAmountText: TextView
    override lateinit var zipMoneyTitleText: TextView

    /**
     * with(ui) makes the AnkoContext the receiver, so the top-level constraintLayout becomes the
     * root view that is returned.
     */
    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        constraintLayout {
            id = R.id.accountSelectorContainer
            // Full width with wrapped height, so the dialog grows only as tall as the stacked
            // content.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // A leading string resource becomes the button text; the remaining entries are applied as themes
            val cancelStyles = intArrayOf(R.string.cancel, R.style.WidgetOverlay_Zip_Button_Text_CancelButton_Bold)
            // With these inputs the result is [cancel string, Button_Text, CancelButton_Bold]:
            // index 0 is the label and indices 1..2 are themes in the order they are layered.
            val buttonStyles = intArrayOf(
                cancelStyles.first(),
                R.style.WidgetOverlay_Zip_Button_Text,
                *cancelStyles.takeLast(1).toIntArray()
            )
            // Only the first entry is tested, and it is tested through ZipApp.context rather than
            // the ui context. If it names a string resource, the first branch runs; otherwise the
            // run block handles the case.
            cancelButton = (buttonStyles.firstOrNull()
                ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
                ?.let { stringRes ->
                    val themedContext = buttonStyles.sliceArray(1..buttonStyles.lastIndex)
                        .filter { it != 0 }
                        .fold(AnkoInternals.getContext(this)) { themed, theme -> ContextThemeWrapper(themed, theme) }
                    val button = AnkoMaterialComponents.MATERIAL_BUTTON(themedContext)
                    // The label is resolved through the themed context, so it comes from the same
                    // resources the button was styled with.
                    button.text = button.context.getString(stringRes)
                    button.id = R.id.webViewCancelSearchPageButton
                    // The button is built by hand instead of through ankoView, so it has to be
                    // attached to this layout explicitly before lparams can give it layout params.
                    AnkoInternals.addView(this, button)
                    button
                }
                ?: run {
                    // Fallback when the first entry is not a string: every entry, including index
                    // 0, is layered as a theme and no text is set.
                    val themedContext = buttonStyles
                        .filter { it != 0 }
                        .fold(AnkoInternals.getContext(this)) { themed, theme -> ContextThemeWrapper(themed, theme) }
                    val button = AnkoMaterialComponents.MATERIAL_BUTTON(themedContext)
                    button.id = R.id.webViewCancelSearchPageButton
                    AnkoInternals.addView(this, button)
                    button
                }).lparams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Margins are set through lparams so the constraint-set clone below keeps them.
                topMargin = dip(10)
                rightMargin = dip(8)
            }

            // The width is matchConstraint, so the heading takes its width only from the start and
            // end constraints added at the bottom of createView.
            val selectAccount = ankoView({ Title3Bold.textViewFactory(it) }, theme = 0) {
                id = R.id.selectAccount
                setText(R.string.select_account)
            }.lparams(matchConstraint, wrapContent) {
                topMargin = dip(8)
                leftMargin = dip(23)
                bottomMargin = dip(16)
            }

            // Each account card is a nested ConstraintLayout whose background drawable reacts to
            // its view states. The card is exposed as a field so callers can attach click handling
            // and selection to it.
            zipPayAccount = constraintLayout {
                backgroundResource = R.drawable.account_background_states
                id = R.id.zipPayConstraintLayout
                visibility = View.VISIBLE

                val zipPayLogo = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                    id = R.id.zipPayLogo
                    setImageResource(R.drawable.ic_logo)
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    leftMargin = dip(16)
                }

                zipPayTitleText = ankoView({ Body1Bold.textViewFactory(it) }, theme = 0) {
                    id = R.id.zipPayTitleTextView
                    setTextColor(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.acccount_title_text_color
                        )
                    )
                    setText(R.string.zip_pay_account)
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    leftMargin = dip(16)
                    topMargin = dip(16)
                }

                // No text is set here. The available amount can only be filled in through the
                // exposed zipPayAmountText field.
                zipPayAmountText = ankoView({ Body1.textViewFactory(it) }, theme = 0) {
                    id = R.id.availableFundsZipPayTextView
                    setTextColor(AppCompatResources.getColorStateList(context, R.color.zipLightGrey))
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    leftMargin = dip(16)
                    topMargin = dip(2)
                    bottomMargin = dip(16)
                }

                // clone must come after all three children are added. It copies their current ids
                // and margins, and applyTo writes the merged constraints back.
                _ConstraintSet().apply {
                    clone(this@constraintLayout)
                    // Aligning the logo's top to the title and its bottom to the amount centres it
                    // beside the two-line text block instead of against the card edges.
                    zipPayLogo.connect(
                        STARTS of parentId,
                        TOPS of zipPayTitleText,
                        BOTTOMS of zipPayAmountText
                    )
                    zipPayTitleText.connect(
                        START to END of zipPayLogo,
                        TOPS of parentId
                    )
                    // The amount is tied both below the title and to the parent bottom, so the
                    // card's wrapped height is title plus amount plus their margins.
                    zipPayAmountText.connect(
                        START to END of zipPayLogo,
                        TOP to BOTTOM of zipPayTitleText,
                        BOTTOMS of parentId
                    )
                    applyTo(this@constraintLayout)
                }
            }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT) {
                topMargin = dip(8)
                marginStart = dip(23)
                marginEnd = dip(25)
            }

            zipMoneyAccount = constraintLayout {
                id = R.id.zipMoneyConstraintLayout
                visibility = View.VISIBLE
                backgroundResource = R.drawable.account_background_states

                val zipMoneyLogo = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                    // This id is the same as the first card's logo id. Both ids are still
                    // unambiguous within their own inner layout, and the constraint set below
                    // clones only that layout.
                    id = R.id.zipPayLogo
                    setImageResource(R.drawable.ic_logo)
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    leftMargin = dip(16)
                }

                zipMoneyTitleText = ankoView({ Body1Bold.textViewFactory(it) }, theme = 0) {
                    id = R.id.zipMoneyTitleTextView
                    setTextColor(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.acccount_title_text_color
                        )
                    )
                    setText(R.string.zip_money_account)
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    leftMargin = dip(16)
                    topMargin = dip(16)
                }

                zipMoneyAmountText = ankoView({ Body1.textViewFactory(it) }, theme = 0) {
                    id = R.id.availableFundsZipMoneyTextView
                    setTextColor(AppCompatResources.getColorStateList(context, R.color.zipLightGrey))
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    leftMargin = dip(16)
                    topMargin = dip(2)
                    bottomMargin = dip(16)
                }

                _ConstraintSet().apply {
                    clone(this@constraintLayout)
                    zipMoneyLogo.connect(
                        STARTS of parentId,
                        TOPS of zipMoneyTitleText,
                        BOTTOMS of zipMoneyAmountText
                    )
                    zipMoneyTitleText.connect(
                        START to END of zipMoneyLogo,
                        TOPS of parentId
                    )
                    zipMoneyAmountText.connect(
                        START to END of zipMoneyLogo,
                        TOP to BOTTOM of zipMoneyTitleText,
                        BOTTOMS of parentId
                    )
                    applyTo(this@constraintLayout)
                }
            }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT) {
                topMargin = dip(8)
                marginStart = dip(23)
                marginEnd = dip(25)
            }

            continueButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Filled) {
                id = R.id.accountSelectorContinueButton
                // The button starts unclickable at 0.3 alpha to look disabled. Anyone enabling it
                // through continueButton has to reset both values.
                isClickable = false
                alpha = 0.3f
                setText(R.string.account_selector_continue)
            }.lparams(matchConstraint, dip(50)) {
                horizontalMargin = dip(16)
                verticalMargin = dip(32)
            }

            // This set is built only after all five direct children exist, so the clone captures
            // each of them with its margins.
            _ConstraintSet().apply {
                clone(this@constraintLayout)
                // This chains a vertical stack: cancel at top-end, then heading, pay card, money
                // card and continue button. Only the continue button is also tied to the parent
                // bottom, which closes the chain.
                arrayOf(
                    cancelButton.connect(
                        TOPS of parentId,
                        ENDS of parentId
                    ),
                    selectAccount.connect(TOP to BOTTOM of cancelButton),
                    zipPayAccount.connect(TOP to BOTTOM of selectAccount),
                    zipMoneyAccount.connect(TOP to BOTTOM of zipPayAccount),
                    continueButton.connect(
                        TOP to BOTTOM of zipMoneyAccount,
                        BOTTOMS of parentId
                    )
                ).filter { it != cancelButton }
                    .forEach { it.connect(HORIZONTAL of parentId) }
                // The filter above leaves cancelButton with just its top/end pin so it keeps its
                // wrapped width. The other four are stretched between parent start and end, which
                // their matchConstraint widths need.
                applyTo(this@constraintLayout)
            }
        }
    }
}
