/*
 * Builds the shop outage error dialog's layout in code with Anko, as a constraint layout that
 * stacks an emoji, a title, body text and a done button from top to bottom. createView assigns
 * each view to its property while building it, then ties them into one vertical chain. Only the
 * emoji's text is set here, so the title and body start empty.
 */
package co.syvelix.view.shop.browser.prompt

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ShopsOutageErrorDialogFragmentUIImpl : ShopsOutageErrorDialogFragmentUI<ShopsOutageErrorDialogFragment> {

    /**
     * These four are assigned only inside createView, so reading one before that call throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var emojiHolderTv: TextView
    override lateinit var titleTextTv: TextView
    override lateinit var bodyTextTv: TextView
    override lateinit var doneButton: Button

    @Suppress("LongMethod")
    override fun createView(ui: AnkoContext<ShopsOutageErrorDialogFragment>): View = with(ui) {

        constraintLayout {

            id = R.id.shopsErrorDialogContainer

            // The height wraps its content, so the dialog's height is the four views plus the
            // vertical margins below: 40 + 24 + 16 + 32 + 44 = 156dp.
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)

            // With a matchConstraint width and 24dp horizontal margins, each text view spans the
            // parent's width minus 48dp, and longer text wraps inside that.
            emojiHolderTv = textView {
                id = R.id.shopsErrorDialogEmojiHolder
                gravity = Gravity.START
                textSize = 45f

                val megaphoneEmoji = "\uD83D\uDCE3"
                text = megaphoneEmoji

            }.lparams(matchConstraint)

            titleTextTv = ankoView(Title3Bold::textViewFactory, theme = 0) {
                gravity = Gravity.START
                id = R.id.shopsErrorDialogTitle

            }.lparams(matchConstraint)

            bodyTextTv = ankoView(Body1::textViewFactory, theme = 0) {
                gravity = Gravity.START
                id = R.id.shopsErrorBodyText

            }.lparams(matchConstraint)

            doneButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Text_InStoreDialog) {
                id = R.id.shopsErrorDoneButton
            }

            // This block runs after all four views have been added, because connect refers to them
            // as existing children.
            applyConstraintSet {

                connect(
                    emojiHolderTv,
                    TOPS of parentId margin dip(40),
                    HORIZONTAL of parentId margin dip(24)
                )

                connect(
                    titleTextTv,
                    TOP to BOTTOM of emojiHolderTv margin dip(24),
                    HORIZONTAL of parentId margin dip(24)
                )

                connect(
                    bodyTextTv,
                    TOP to BOTTOM of titleTextTv margin dip(16),
                    HORIZONTAL of parentId margin dip(24)
                )

                // The button is tied below the body text and above the parent's bottom edge, which
                // closes the chain and gives the 44dp bottom gap.
                connect(
                    doneButton,
                    HORIZONTAL of parentId,
                    BOTTOMS of parentId margin dip(44),
                    TOP to BOTTOM of bodyTextTv margin dip(32)
                )
            }
        }
    }
}
