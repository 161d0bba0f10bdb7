/*
 * Builds the account settings list inside a constraint layout: three chevron buttons, each
 * immediately followed by a 1dp divider, then chains every view that has an id vertically from the
 * top of the parent. The buttons and two of the dividers are exposed through interface properties
 * so other code can show or hide rows; the credit limit and close account rows start hidden.
 * Dividers are looked up afterwards by their position right after their button, so the order in
 * which children are added here must be kept.
 */
package co.syvelix.view.settings

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.children
import co.syvelix.R
import co.syvelix.util.setIconResource
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerView
import com.google.android.material.button.MaterialButton
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource

class AccountSettingsUiImpl : AbstractSettingsUiImpl<AccountSettingsFragment>(), AccountSettingsUi {

    /**
     * These are assigned only when innerSettingsContent runs; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var changePaymentMethodTV: MaterialButton
    override lateinit var increaseLimitTV: MaterialButton
    override lateinit var increaseLimitDivider: View
    override lateinit var closeAccountTV: MaterialButton
    override lateinit var closeAccountDivider: View

    /**
     * Runs with the container layout as receiver, so each ankoView and customView call appends a
     * child in order.
     */
    override val innerSettingsContent: _ConstraintLayout.() -> Unit = {
        id = R.id.accountSettingsListContainer
        changePaymentMethodTV = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
            layoutParams = constraintLayoutParams()
            layoutParams = constraintLayoutParams()
            setIconResource(R.drawable.ic_chevron_right)
            iconGravity = MaterialButton.ICON_GRAVITY_END
            iconTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.right_chevron_color))
            id = R.id.loginAndSecurityTV
            setText(R.string.account_settings_change_payment_method)
        }.also {
            // Divider placed right after the button
            customView<DividerView> {
                // A generated id is needed because the chaining step below skips children whose id
                // is View.NO_ID, so a divider without one would be left unconstrained.
                id = View.generateViewId()
                layoutParams = constraintLayoutParams(height = dip(1))
            }
        }.lparams(matchConstraint, wrapContent)

        increaseLimitTV = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
            layoutParams = constraintLayoutParams()
            layoutParams = constraintLayoutParams()
            setIconResource(R.drawable.ic_chevron_right)
            iconGravity = MaterialButton.ICON_GRAVITY_END
            iconTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.right_chevron_color))
            id = R.id.increaseLimitTV
            // Starts hidden; because it is GONE, its neighbours in the chain still attach through
            // it, so it takes no space until shown.
            visibility = View.GONE
            setText(R.string.account_settings_credit_limit)
        }.also {
            // The divider is added inside also, whose receiver is still the layout, so it lands
            // directly after the button; also returns the button, so lparams applies to the
            // button.
            customView<DividerView> {
                id = View.generateViewId()
                layoutParams = constraintLayoutParams(height = dip(1))
            }
        }.lparams(matchConstraint, wrapContent)

        // The divider is the child following the button
        increaseLimitDivider = children.let { views ->
            views.elementAt(views.indexOfFirst { it.id == R.id.increaseLimitTV } + 1)
        }.apply { visibility = View.GONE }

        closeAccountTV = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
            layoutParams = constraintLayoutParams()
            layoutParams = constraintLayoutParams()
            setIconResource(R.drawable.ic_chevron_right)
            iconGravity = MaterialButton.ICON_GRAVITY_END
            iconTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.right_chevron_color))
            id = R.id.closeAccountTV
            // The close account row uses the red text colour, unlike the other rows.
            textColorResource = R.color.zipErrorRed_Dark
            visibility = View.GONE
            setText(R.string.account_settings_close_account)
        }.also {
            customView<DividerView> {
                id = View.generateViewId()
                layoutParams = constraintLayoutParams(height = dip(1))
            }
        }.lparams(matchConstraint, wrapContent)

        closeAccountDivider = children.let { views ->
            views.elementAt(views.indexOfFirst { it.id == R.id.closeAccountTV } + 1)
        }.apply { visibility = View.GONE }

        // Chain all list views vertically below each other
        val listChildren = children
        val constraintSet = _ConstraintSet()
        constraintSet.clone(this)
        with(constraintSet) {
            // The result is payment button, divider, limit button, divider, close button, divider:
            // six views.
            val sequence = listChildren.filter { it.id != View.NO_ID }
            // The first view is pinned to the parent's top and stretched between its left and
            // right edges.
            sequence.first().connect(
                SideSideViewId(TOPS, parentId),
                SideSideViewId(HORIZONTAL, parentId)
            )
            // With six views, windowed(2) yields five pairs, each pair putting the second view's
            // top on the first view's bottom and spanning the parent horizontally.
            sequence.windowed(2).forEach {
                it[1].connect(
                    SideSideView(SideSide(TOP, BOTTOM), it[0]),
                    SideSideViewId(HORIZONTAL, parentId)
                )
            }
        }
        constraintSet.applyTo(this)
    }
}
