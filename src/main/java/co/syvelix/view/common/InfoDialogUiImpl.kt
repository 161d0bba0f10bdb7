/*
 * Builds an info dialog's layout in code with Anko. The layout is a constraint layout holding an
 * emoji text, an icon image, a title, a body text and two buttons stacked top to bottom.
 * createView creates each child and stores it in the matching lateinit property, so the dialog can
 * later fill in text, icons and click handlers. It then copies the children into a constraint set,
 * positions them and applies the set back. Every property stays uninitialized until createView has
 * run, so reading one earlier throws.
 */
package co.syvelix.view.common

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class InfoDialogUiImpl : InfoDialogUi<InfoDialogFragment> {

    /**
     * Points at the root layout built in createView, which also receives the dialog's bottom
     * padding there.
     */
    override lateinit var container: ConstraintLayout

    override lateinit var emojiHolderTv: TextView

    override lateinit var iconDrawableIv: ImageView

    override lateinit var titleTextTv: TextView

    override lateinit var bodyTextTv: TextView

    override lateinit var primaryButton: MaterialButton

    override lateinit var secondaryButton: MaterialButton

    override fun createView(ui: AnkoContext<InfoDialogFragment>): View {
        return with(ui) {
            ankoView({ ctx -> _ConstraintLayout(ctx) }, theme = 0) {
                id = R.id.shopsErrorDialogContainer
                container = this
                // The root is meant for a FrameLayout parent: it takes the parent's full width,
                // and its height wraps so the dialog grows with its text.
                this.layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)

                emojiHolderTv = textView {
                    id = R.id.infoDialogEmojiHolderTv
                    gravity = Gravity.START
                    textSize = 40f
                }.lparams(matchConstraint, wrapContent)

                // The icon has a fixed height of 38dp and wraps its width, and FIT_CENTER scales
                // the drawable to fit inside that box.
                iconDrawableIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                    id = R.id.infoDialogIconDrawableHolderIv
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }.lparams(wrapContent, dip(38))

                titleTextTv = ankoView({ ctx -> Title3Bold.textViewFactory(ctx) }, theme = 0) {
                    gravity = Gravity.START
                    id = R.id.infoDialogTitleTv
                }.lparams(matchConstraint, wrapContent)

                bodyTextTv = ankoView({ ctx -> Body1.textViewFactory(ctx) }, theme = 0) {
                    gravity = Gravity.START
                    id = R.id.infoDialogBodyTextTv
                }.lparams(matchConstraint, wrapContent)

                primaryButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Filled) {
                    id = R.id.infoDialogFilledBtn
                }.lparams(matchConstraint, wrapContent)

                secondaryButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_InStoreDialog) {
                    id = R.id.infoDialogConfirmationBtn
                    // The secondary button starts with no label until the caller sets one.
                    text = ""
                }

                // clone copies the layout params of every child added above, so it must run after
                // the last child is created.
                val constraintSet = _ConstraintSet()
                constraintSet.clone(this)
                with(constraintSet) {
                    connect(
                        emojiHolderTv,
                        TOPS of parentId margin dip(24),
                        HORIZONTAL of parentId margin dip(24)
                    )

                    // The icon shares the emoji's start and top edges, so both occupy the same top
                    // corner.
                    connect(
                        iconDrawableIv,
                        STARTS of emojiHolderTv,
                        TOPS of emojiHolderTv
                    )

                    // The title hangs 16dp below the emoji view only, not below the icon.
                    connect(
                        titleTextTv,
                        TOP to BOTTOM of emojiHolderTv margin dip(16),
                        HORIZONTAL of parentId margin dip(24)
                    )

                    connect(
                        bodyTextTv,
                        TOP to BOTTOM of titleTextTv margin dip(8),
                        HORIZONTAL of parentId margin dip(24)
                    )

                    connect(
                        primaryButton,
                        HORIZONTAL of parentId margin dip(24),
                        TOP to BOTTOM of bodyTextTv margin dip(32)
                    )

                    // The secondary button is the only view tied to the parent's bottom, which
                    // closes the vertical chain so the wrapped height equals the sum of the
                    // margins and view heights.
                    connect(
                        secondaryButton,
                        HORIZONTAL of parentId margin dip(24),
                        BOTTOMS of parentId,
                        TOP to BOTTOM of primaryButton margin dip(24)
                    )
                    // This padding adds 24dp below the secondary button, mirroring the 24dp top
                    // margin on the emoji.
                    container.bottomPadding = dip(24)
                }
                // Widths given as matchConstraint resolve here from the 24dp side margins, so a
                // 360dp-wide dialog gives each text view and the primary button 312dp.
                constraintSet.applyTo(this)
            }
        }
    }
}
