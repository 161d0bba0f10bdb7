/*
 * Builds one drawer row as a themed material button, full width and 50 dp tall, and stores it in
 * button. The view is created in init, so button is set once construction finishes.
 */
package co.syvelix.view.map

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class MapCategoryDrawerItemUiImpl(ui: AnkoContext<ViewGroup>) : MapCategoryDrawerItemUi{

    override lateinit var button : MaterialButton

    init {
        // This must run before button is read, because reading an unset lateinit property throws.
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        val view = with(ui) {
            ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, co.syvelix.R.style.WidgetOverlay_Zip_Button_Text_MapDrawer) {
                button = this
                layoutParams = RecyclerView.LayoutParams(matchParent, dip(50))
            }
        }
        return view
    }
}
