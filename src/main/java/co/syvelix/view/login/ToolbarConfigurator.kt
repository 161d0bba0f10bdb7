package co.syvelix.view.login

import co.syvelix.R
import com.google.android.material.appbar.MaterialToolbar

internal object ToolbarConfigurator : (MaterialToolbar) -> Unit {
    override fun invoke(toolbar: MaterialToolbar) {
        // A fixed id lets the toolbar's view state be saved and restored.
        toolbar.id = R.id.toolbar

        // Setting this to null removes the overflow menu icon.
        toolbar.overflowIcon = null
    }
}
