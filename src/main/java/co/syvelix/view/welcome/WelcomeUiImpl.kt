/*
 * Builds the welcome screen in code as one constraint layout holding a logo, a message and two
 * buttons, and assigns each view to the matching WelcomeUi property so callers can reach it after
 * inflation. The layout is stacked from the bottom up: the secondary button sits on the parent
 * bottom, the primary button above it, and the message above that, while the logo is pinned to the
 * top-start corner. The secondary button is created by hand from a chain of themed contexts
 * instead of through the usual ankoView helper.
 */
package co.syvelix.view.welcome

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The lateinit view properties are set only inside createView, so reading any of them before
 * createView has run throws UninitializedPropertyAccessException.
 */
class WelcomeUiImpl : WelcomeUi {
    override lateinit var logo: ImageView
    override lateinit var messageTv: TextView
    override lateinit var primaryButton: Button
    override lateinit var secondaryButton: Button

    override fun createView(ui: AnkoContext<WelcomeFragment>): View = with(ui) {
        constraintLayout(theme = R.style.ColorOverlay_PrimaryToSecondaryLight) {

            id = R.id.welcomeLayout

            // The listener is set on the root layout, so its inset handling covers all four
            // children at once.
            ViewCompat.setOnApplyWindowInsetsListener(this, getNavBarBottomInsetListener())

            logo = imageView {
                id = R.id.welcomeLogoIv
                adjustViewBounds = true
                setImageResource(R.drawable.ic_hero_zip_logo)
            }.lparams(width = wrapContent)

            // matchConstraint gives a width of 0dp, so the text stretches between its horizontal
            // constraints and its 24dp margins.
            messageTv = ankoView({ ctx -> Title2Bold.textViewFactory(ctx) }, theme = R.style.ThemeOverlay_Light) {
                id = R.id.welcomeMessageTv
                setText(R.string.welcome_message_text)
            }.lparams(width = matchConstraint)

            primaryButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Filled_Primary) {
                id = R.id.welcomePrimaryBtn
            }.lparams(width = matchConstraint)

            // A leading string resource is used as the button text, the remaining entries as themes
            val buttonStyles = intArrayOf(R.style.ThemeOverlay_Light, R.style.WidgetOverlay_Zip_Button_Text)
            // The first entry counts as button text only when its resource type is "string"; here
            // it is a style, so textRes is null and both entries are used as themes.
            val textRes = buttonStyles.firstOrNull()
                ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
            val buttonThemes = if (textRes != null) buttonStyles.sliceArray(1..buttonStyles.lastIndex) else buttonStyles
            // Zero ids are dropped because 0 is not a theme. Each remaining theme wraps the
            // previous context in order, so WidgetOverlay_Zip_Button_Text is layered on top of
            // ThemeOverlay_Light.
            val buttonContext = buttonThemes.filter { it != 0 }
                .fold(AnkoInternals.getContext(this)) { themedContext: Context, theme -> ContextThemeWrapper(themedContext, theme) }

            // The button is added to the layout explicitly before lparams runs, because it was not
            // built through an Anko view factory that would attach it.
            secondaryButton = AnkoMaterialComponents.MATERIAL_BUTTON(buttonContext).apply {
                if (textRes != null) {
                    text = context.getString(textRes)
                }
                id = R.id.welcomeSecondaryBtn
                // A fully transparent highlight color hides the text selection highlight.
                highlightColor = 0x00000000
                footerSignUpButtonStyle()
            }.also { AnkoInternals.addView(this, it) }.lparams(width = matchConstraint)

            constraintSet {
                logo {
                    connect(
                        TOPS of parentId margin dip(50),
                        STARTS of parentId margin dip(24)
                    )
                }
                // The message is anchored to the top of the primary button and not to the logo, so
                // extra height becomes a gap under the logo.
                messageTv {
                    connect(
                        BOTTOM to TOP of primaryButton margin dip(50),
                        HORIZONTAL of parentId margin dip(24)
                    )
                }
                primaryButton {
                    connect(
                        BOTTOM to TOP of secondaryButton margin dip(12),
                        HORIZONTAL of parentId margin dip(24)
                    )
                }
                // The horizontal constraint has no margin, so this button spans the full width
                // while the views above keep 24dp side margins.
                secondaryButton {
                    connect(
                        BOTTOMS of parentId margin dip(24),
                        HORIZONTAL of parentId
                    )
                }
            }
        }
    }
}
