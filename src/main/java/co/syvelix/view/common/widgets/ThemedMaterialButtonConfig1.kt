package co.syvelix.view.common.widgets

import com.google.android.material.button.MaterialButton

// Default no-op init block for themed material buttons
object ThemedMaterialButtonConfig1 : (MaterialButton) -> Unit {
    /**
     * Leaves the button as its theme styled it; passing it changes nothing.
     */
    override fun invoke(button: MaterialButton) {}
}
