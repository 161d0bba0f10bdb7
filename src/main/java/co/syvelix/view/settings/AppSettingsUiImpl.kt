/*
 * Builds the app-settings list as a vertical stack of text-style buttons separated by one-dip
 * dividers, inside the constraint layout handed to the `innerSettingsContent` builder. The builder
 * first adds the children, then clones the layout into a constraint set, chains the non-helper
 * children top to bottom and applies the set back. A version label is added after that chain and
 * gets its own set that pins it to the bottom-end corner. Each `lateinit` view is assigned only
 * when the builder runs, so reading one earlier throws.
 */
package co.syvelix.view.settings

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children

import co.syvelix.BuildConfig
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.iconResource
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.common.widgets.custom._Group

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.koin.standalone.KoinComponent

class AppSettingsUiImpl : ScrollableSettingsUiImpl<AppSettingsFragment>(), AppSettingsUi, KoinComponent {

    /**
     * Points at the builder's own receiver, which both constraint sets clone from and apply to.
     */
    override lateinit var settingsListContainer: ConstraintLayout
    override lateinit var loginAndSecurityBtn: MaterialButton
    override lateinit var nightModeBtn: MaterialButton
    override lateinit var nightModeGroup: _Group
    override lateinit var termsOfServiceBtn: MaterialButton
    override lateinit var logoutBtn: MaterialButton
    override lateinit var tapAndZipPasswordTIL: TextInputLayout
    override lateinit var tapAndZipPasswordEt: TextInputEditText
    /**
     * Children must all be added before the chaining block below, because that block snapshots
     * `children` at that moment.
     */
    override val innerSettingsContent: (_ConstraintLayout.() -> Unit) = {
        id = R.id.settingsListContainer
        settingsListContainer = this

        loginAndSecurityBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
            layoutParams = constraintLayoutParams()
            layoutParams = constraintLayoutParams()
            iconResource = R.drawable.ic_chevron_right
            iconGravity = MaterialButton.ICON_GRAVITY_END
            iconTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.right_chevron_color))
            id = R.id.loginAndSecurityTV
            setText(R.string.settings_login_security)
        }
        customView<DividerView> {
            // Constraint sets key connections by view id, so each divider needs its own fresh id
            // to be chained.
            id = View.generateViewId()
            layoutParams = constraintLayoutParams(height = dip(1))
        }

        nightModeGroup = _Group(this).apply {
            id = View.generateViewId()
            nightModeBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
                layoutParams = constraintLayoutParams()
                id = R.id.nightModeSettingsTv
                setText(R.string.settings_night_mode_label)
            }
            customView<DividerView> {
                id = View.generateViewId()
                layoutParams = constraintLayoutParams(height = dip(1))
            }
        }

        termsOfServiceBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
            layoutParams = constraintLayoutParams()
            id = R.id.termOfServiceTV
            setText(R.string.settings_terms_of_service)
        }
        customView<DividerView> {
            id = View.generateViewId()
            layoutParams = constraintLayoutParams(height = dip(1))
        }

        logoutBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
            layoutParams = constraintLayoutParams()
            id = R.id.logoutTV
            // Only the logout entry overrides the style's text colour.
            textColorResource = R.color.zipErrorRed_Dark
            setText(R.string.settings_logout)
        }
        NoDividerView(this)

        /**
         * Chains the list children vertically, each one below the previous one
         */
        children.let { children ->
            _ConstraintSet().apply {
                // Cloning first keeps the current layout params of every child; the connections
                // below are added on top of them.
                clone(settingsListContainer)
                // Constraint helpers are left out so that they do not take a slot in the vertical
                // chain.
                val cLChildren = children.filter { it !is ConstraintHelper }
                /**
                 * Connect the top of the first child to the parent
                 */
                cLChildren.first().connect(
                    TOPS of parentId,
                    HORIZONTAL of parentId
                )

                // With children A, B, C this gives the pairs [A, B] and [B, C], so B sits under A
                // and C sits under B.
                cLChildren.windowed(size = 2).forEach {
                    val prevView = it[0]
                    val view = it[1]

                    view.connect(
                        TOP to BOTTOM of prevView,
                        HORIZONTAL of parentId
                    )
                }
                // Without this call the connections stay in the set and never reach the views.
                applyTo(settingsListContainer)
            }
        }

        val versionText = context.getString(R.string.settings_version, BuildConfig.VERSION_NAME)
        versionCodeTv = ankoView(Body2::textViewFactory, 0) {
            id = R.id.versionCodeTv
            textColor = colorAttr(R.attr.colorOnBackground)
            textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            text = versionText
        }

        _ConstraintSet().apply {
            // Cloned again because the version label was added after the first set was applied, so
            // the first set holds no constraints for it.
            clone(settingsListContainer)
            versionCodeTv.connect(
                ENDS of parentId with dip(12),
                BOTTOMS of parentId with dip(8)
            )
            applyTo(settingsListContainer)
        }
    }

    /**
     * Assigned inside `innerSettingsContent`, and left out of the vertical chain because it is
     * added after the children snapshot.
     */
    override lateinit var versionCodeTv: TextView
}
