/*
 * Builds the social sign-in dialog's content in code with Anko: a constraint layout that stacks an
 * emoji line, a title, a description and a button from top to bottom. createView assigns each view
 * to its lateinit property as it creates it, so none of those properties can be read before
 * createView has run. The constraint set at the end then chains the views vertically.
 */
package co.syvelix.view.login

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title1
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding

/**
 * Holds the built views for the dialog fragment. Each property stays uninitialised until
 * createView runs, and reading one earlier throws UninitializedPropertyAccessException.
 */
class SocialSignInDialogUIImpl : SocialSignInDialogUI<SocialSignInDialogFragment> {
    override lateinit var topEmoji: TextView
    override lateinit var socialSignInTitle: TextView
    override lateinit var socialSignInDescription: TextView
    override lateinit var socialSignInUsePasswordBtn: MaterialButton

    /**
     * Runs inside the AnkoContext, so the DSL adds the constraint layout as the single root view
     * and returns it.
     */
    override fun createView(ui: AnkoContext<SocialSignInDialogFragment>): View = with(ui) {
        constraintLayout {
            id = R.id.socialSignInLayout
            // FrameLayout params fill the width while the height wraps the stacked children, so
            // the dialog is only as tall as its content.
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            padding = dip(24)

            // The second ankoView argument is a theme resource. Here 0 applies no extra theme,
            // unlike the button below, which gets a colour overlay.
            topEmoji = ankoView(Title1::textViewFactory, 0) {
                id = R.id.socialSignInTopEmoji
                text = "👋"
            }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

            socialSignInTitle = ankoView(Title2Bold::textViewFactory, 0) {
                id = R.id.socialSignInTitle
                gravity = Gravity.START
                setText(R.string.social_signin_dialog_title)
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(16)
            }

            socialSignInDescription = ankoView(Body1::textViewFactory, 0) {
                id = R.id.socialSignInDescription
                gravity = Gravity.START
                setText(R.string.social_signin_dialog_description)
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(16)
            }

            socialSignInUsePasswordBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.ColorOverlay_PrimaryToSecondaryLight) {
                setText(R.string.new_look_button)
                id = R.id.socialSignInResetPasswordBtn
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(32)
                bottomMargin = dip(8)
            }
            // Positions are set only here. Each view's top is tied to the bottom of the view above
            // it, so the margins set in lparams become the gaps between views: for example 16dp
            // above the title and 32dp above the button.
            applyConstraintSet {
                topEmoji {
                    connect(
                        STARTS of parentId,
                        TOPS of parentId
                    )
                }
                socialSignInTitle {
                    connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of topEmoji
                    )
                }
                socialSignInDescription {
                    connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of socialSignInTitle
                    )
                }
                // Only the button is also bound to the parent's bottom. This closes the vertical
                // chain, so the layout's wrap-content height ends at the button plus its 8dp
                // bottom margin.
                socialSignInUsePasswordBtn {
                    connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of socialSignInDescription,
                        BOTTOMS of parentId
                    )
                }
            }
        }
    }
}
