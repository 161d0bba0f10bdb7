/*
 * Exposes the button of a category drawer row built as an Anko component.
 */
package co.syvelix.view.map

import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface MapCategoryDrawerItemUi : AnkoComponent<ViewGroup> {
    val button:MaterialButton
}
