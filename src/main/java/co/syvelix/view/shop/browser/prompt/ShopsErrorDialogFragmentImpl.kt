/*
 * Builds the error dialog's layout in code as one ConstraintLayout that stacks an emoji line, a
 * title, a body text, a second body text and a done button. createView creates each view, stores
 * it in the matching property from ShopsErrorDialogFragmentUI, and then wires the constraints, so
 * callers read those properties only after createView has run.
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

import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ShopsErrorDialogFragmentImpl : ShopsErrorDialogFragmentUI<ShopsErrorDialogFragment> {
    /**
     * Each lateinit property is assigned inside createView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var titleTextTv: TextView
    override lateinit var bodyTextTv: TextView
    override lateinit var emojiHolderTv: TextView
    override lateinit var linkedTextTv: TextView
    override lateinit var doneButton: Button

    /**
     * The root takes the parent's full width and wraps its height, so the dialog grows with the
     * stacked text.
     */
    override fun createView(ui: AnkoContext<ShopsErrorDialogFragment>): View = with(ui) {
        constraintLayout {
            id = R.id.shopsErrorDialogContainer
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)

            emojiHolderTv = textView {
                id = R.id.shopsErrorDialogEmojiHolder
                gravity = Gravity.START
                // matchConstraint takes the width from the horizontal constraints below: with 24dp
                // on each side, a 360dp wide parent gives a 312dp wide text.
                textSize = 45f
            }.lparams(width = matchConstraint, height = wrapContent)

            // Theme 0 adds no theme wrapper, so the look comes from the view the Title3Bold
            // factory creates.
            titleTextTv = ankoView(Title3Bold::textViewFactory, 0) {
                gravity = Gravity.START
                id = R.id.shopsErrorDialogTitle
            }.lparams(width = matchConstraint, height = wrapContent)

            bodyTextTv = ankoView(Body1::textViewFactory, 0) {
                gravity = Gravity.START
                id = R.id.shopsErrorBodyText
            }.lparams(width = matchConstraint, height = wrapContent)

            linkedTextTv = ankoView(Body1::textViewFactory, 0) {
                gravity = Gravity.START
                id = R.id.shopsErrorBodyLinkedText
            }.lparams(width = matchConstraint, height = wrapContent)

            // The button gets no lparams, so ConstraintLayout's default wrap-content params apply
            // and only the constraints place it.
            doneButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_InStoreDialog) {
                id = R.id.shopsErrorDoneButton
            }

            // Stack the views vertically below each other, with the button pinned to the bottom
            constraints {
                emojiHolderTv.connect(
                    TOPS of parentId margin dip(40),
                    HORIZONTAL of parentId margin dip(24)
                )

                titleTextTv.connect(
                    TOP to BOTTOM of emojiHolderTv margin dip(24),
                    HORIZONTAL of parentId margin dip(24)
                )

                bodyTextTv.connect(
                    TOP to BOTTOM of titleTextTv margin dip(16),
                    HORIZONTAL of parentId margin dip(24)
                )

                linkedTextTv.connect(
                    TOP to BOTTOM of bodyTextTv margin dip(16),
                    HORIZONTAL of parentId margin dip(24)
                )

                // Tied both to the parent bottom and below linkedTextTv, so with a wrap-content
                // root the fixed vertical spacing is 40+24+16+16+32+44 = 172dp plus the view
                // heights.
                doneButton.connect(
                    HORIZONTAL of parentId,
                    BOTTOMS of parentId margin dip(44),
                    TOP to BOTTOM of linkedTextTv margin dip(32)
                )
            }
        }
    }
}
