package co.syvelix.view.common.widgets

import com.google.android.material.appbar.MaterialToolbar

// Default no-op init block for themed material toolbars
object ThemedMaterialToolbarConfig : (MaterialToolbar) -> Unit {
    /**
     * Leaves the toolbar as its theme styled it; passing it changes nothing.
     */
    override fun invoke(toolbar: MaterialToolbar) {}
}
