/*
 * Holds factory lambdas that create Material Components and Anko layout widgets from a Context, in
 * the same shape as AnkoAppCompatViews, so DSL builders can call them. Each lambda returns a new
 * instance. The button and switch factories also install a TextAnnotationSpannableFactory on the
 * view they create.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import co.syvelix.view.common.widgets.custom._MaterialCardView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import org.jetbrains.anko.design._CollapsingToolbarLayout
import org.jetbrains.anko.design._TextInputLayout

object AnkoMaterialComponents {

    val MATERIAL_CARD_VIEW = { ctx: Context ->
        _MaterialCardView(ctx)
    }
    /**
     * The spannable factory receives the button itself and is installed inside apply, before any
     * caller sets text on the view.
     */
    val MATERIAL_BUTTON = { ctx: Context ->
        com.google.android.material.button.MaterialButton(ctx).apply {
            setSpannableFactory(TextAnnotationSpannableFactory(this))
        }
    }
    /**
     * Gets the same spannable factory setup as MATERIAL_BUTTON, bound to this switch.
     */
    val SWITCH_MATERIAL = { ctx: Context ->
        SwitchMaterial(ctx).apply {
            setSpannableFactory(TextAnnotationSpannableFactory(this))
        }
    }

    val CHIP = { ctx: Context ->
        Chip(ctx)
    }
    val COLLAPSING_TOOLBAR_LAYOUT = { ctx: Context ->
        _CollapsingToolbarLayout(ctx)
    }

    val TEXT_INPUT_LAYOUT = { ctx: Context ->
        _TextInputLayout(ctx)
    }

    val TEXT_INPUT_EDIT_TEXT = { ctx: Context ->
        TextInputEditText(ctx)
    }
    val EXTENDED_FLOATING_ACTION_BUTTON = { ctx: Context ->
        ExtendedFloatingActionButton(ctx)
    }
    val MATERIAL_TOOLBAR = { ctx: Context ->
        MaterialToolbar(ctx)
    }

}
