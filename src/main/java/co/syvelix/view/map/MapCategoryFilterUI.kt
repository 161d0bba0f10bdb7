/*
 * Declares what a category filter screen exposes: the category list, its constraint container, a
 * loading indicator and an integer card size.
 */
package co.syvelix.view.map

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.AnkoComponent

interface MapCategoryFilterUI : AnkoComponent<ViewGroup> {
    val categoryFilterRV: RecyclerView
    val container: ConstraintLayout
    val cardSize: Int
    val loaderView : AVLoadingIndicatorView
}
