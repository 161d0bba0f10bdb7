package co.syvelix.view.common.widgets

import com.google.android.material.textfield.TextInputLayout

// Default no-op init block for outlined text input boxes
object TextInputOutlinedBoxConfig : (TextInputLayout) -> Unit {
    /**
     * Leaves the layout as its theme styled it; passing it changes nothing.
     */
    override fun invoke(layout: TextInputLayout) {}
}
