/*
 * Builds the biometric setup screen in code as one ConstraintLayout holding an icon, a title, a
 * subtitle and two stacked buttons. createView stores each view in an interface property as it
 * creates it. A ConstraintSet cloned from the finished container then positions them: three views
 * in a vertical chain at the top and two buttons anchored to the bottom. The icon and subtitle
 * wording depend on the injected helper's supported biometric type.
 */
package co.syvelix.view.pin

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class BiometricSetupUIImpl : BiometricSetupUI, KoinComponent {

    /**
     * These lateinit views are assigned only inside createView, so reading them before it runs
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var containerCL: ConstraintLayout
    override lateinit var iconIV: ImageView
    override lateinit var titleTV: TextView
    override lateinit var subtitleTV: TextView
    override lateinit var enableBiometricBtn: MaterialButton
    override lateinit var notNowBtn: MaterialButton

    /**
     * Koin resolves the helper lazily, on its first use inside createView.
     */
    private val biometricHelper: BiometricHelper by inject()

    override fun createView(ui: AnkoContext<BiometricSetupFragment>): View {
        return with(ui) {
            ankoView({ _ConstraintLayout(it) }, 0) {
                id = R.id.biometricSetupContainer
                containerCL = this

                // The cast requires supportType to be an Available variant; any other value throws
                // ClassCastException before any child view is added.
                with(biometricHelper.supportType as BioMetricType.Available) {
                    // Fingerprint gets the fingerprint icon; every other Available variant falls
                    // to the face icon.
                    val iconDrawableId = when (this) {
                        BioMetricType.Available.Fingerprint -> R.drawable.ic_fingerprint
                        else -> R.drawable.ic_face_id
                    }
                    // Inside this with block, this is the biometric type, so the stored properties
                    // are set through the qualified this@BiometricSetupUIImpl.
                    ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                        id = R.id.biometricSetupIcon
                        setImageResource(iconDrawableId)
                    }.apply { this@BiometricSetupUIImpl.iconIV = this }

                    ankoView({ Title3Bold.textViewFactory(it) }, 0) {
                        id = R.id.biometricSetupTitle
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        setText(R.string.biometric_setup_title)
                    }.lparams(matchConstraint, wrapContent)
                        .apply { this@BiometricSetupUIImpl.titleTV = this }

                    // The type's displayName fills the placeholder in the description string, so
                    // the subtitle names the supported method.
                    val subtitleText = context.getString(
                        R.string.biometric_setup_description, this.displayName
                    )
                    ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                        id = R.id.biometricSetupSubtitle
                        textAlignment = View.TEXT_ALIGNMENT_CENTER

                        text = subtitleText
                    }.lparams(matchConstraint, wrapContent)
                        .apply { this@BiometricSetupUIImpl.subtitleTV = this }
                }

                ankoView(
                    AnkoMaterialComponents.MATERIAL_BUTTON,
                    R.style.Widget_Zip_Button_Filled_ActiveBlue
                ) {
                    setText(R.string.biometric_setup_enable_button_text)
                    id = R.id.biometricSetupEnableButton
                }.lparams(matchConstraint, wrapContent)
                    .apply { this@BiometricSetupUIImpl.enableBiometricBtn = this }

                val notNowIds = intArrayOf(
                    R.string.biometric_setup_skip_button_text,
                    R.style.WidgetOverlay_Zip_Button_Text,
                    R.style.WidgetOverlay_Zip_Button_Text_Login
                )
                // The first id is the button text when it is a string resource;
                // the remaining non-zero ids are applied as theme overlays in order.
                val textRes = notNowIds.firstOrNull()
                    ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
                // With a string first, a three-id array leaves two style ids as themes. If the
                // array is empty, or the first id is not a string, every id is treated as a theme.
                val themeIds =
                    if (textRes != null) notNowIds.sliceArray(1..notNowIds.lastIndex) else notNowIds
                // Each non-zero style wraps the previous context, so later overlays sit on top of
                // earlier ones and win where they set the same attribute.
                val themedContext = themeIds.filter { it != 0 }
                    .fold(AnkoInternals.getContext(this)) { ctx, theme -> ContextThemeWrapper(ctx, theme) }
                val notNowButton = AnkoMaterialComponents.MATERIAL_BUTTON(themedContext).apply {
                    if (textRes != null) text = context.getString(textRes)
                    id = R.id.biometricNotNowButton
                    // The color is set after theming, so it overrides any text color the overlays
                    // give.
                    textColorResource = R.color.zipActiveBlue
                }
                // The button is added to the container before lparams is applied. It is stored in
                // notNowBtn here because the constraints below refer to it.
                AnkoInternals.addView(this, notNowButton)
                notNowBtn = notNowButton.lparams(matchConstraint, wrapContent)

                // Cloning happens after all five children exist, so the set holds an entry for
                // each of them.
                val set = _ConstraintSet()
                set.clone(this)
                // Each child gets start and end constraints to the parent with 24dp margins. With
                // matchConstraint widths, every view spans the width less 48dp.
                containerCL.children.forEach { view ->
                    set.connect(
                        view,
                        set.SideSideViewIdMargin(set.HORIZONTAL, set.parentId, dip(24))
                    )
                }
                // A packed chain keeps the icon, title and subtitle together between the parent's
                // top and the enable button's top.
                set.chain(
                    listOf(iconIV, titleTV, subtitleTV).map { it.id }.toIntArray(),
                    set.SideViewId(set.TOP, set.parentId),
                    set.SideView(set.TOP, enableBiometricBtn),
                    set.CHAIN_PACKED,
                    null
                )
                // The enable button sits 8dp above the skip button, which is pinned 40dp from the
                // bottom. The buttons therefore stack upward from the bottom edge.
                set.connect(
                    enableBiometricBtn,
                    set.SideSideViewMargin(set.SideSide(set.BOTTOM, set.TOP), notNowBtn, dip(8))
                )
                set.connect(
                    notNowBtn,
                    set.SideSideViewIdMargin(set.BOTTOMS, set.parentId, dip(40))
                )
                // These top margins add the spacing between the chained views.
                set.setMargin(titleTV.id, set.TOP, dip(40))
                set.setMargin(subtitleTV.id, set.TOP, dip(16))
                // Nothing is repositioned until applyTo runs, so it must come after every connect
                // and margin call.
                set.applyTo(this)
            }
        }
    }
}
