/*
 * Builds the small carousel tile as a rounded, flat MaterialCardView styled by a card theme
 * overlay, wrapping a ConstraintLayout with one Body2 title label. Views are created in the
 * constructor, and bindContent then only sets the title.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.SmallCarouselTile
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.card.MaterialCardView
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

class SmallCarouselItemUiImpl(ui: AnkoContext<ViewGroup>) : SmallCarouselItemUi {

    override lateinit var container: MaterialCardView
    override lateinit var imageIv: ImageView
    lateinit var textView: TextView

    init {
        createView(ui)
    }

    /**
     * A null title leaves whatever text the label already shows.
     */
    override fun bindContent(item: SmallCarouselTile) {
        with(textView) {
            item.title?.let { text = it }
        }
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = R.style.WidgetOverlay_Zip_CardView_SmallCarousel) {
            container = this
            isClickable = true
            // Elevation is zeroed below, so the tile has no shadow and gets its shape only from
            // this corner radius.
            radius = dimen(R.dimen.smallCarouselRadius).toFloat()
            elevation = 0f
            constraintLayout {
                textView = ankoView(Body2::textViewFactory, theme = 0) {
                    id = R.id.exploreSmallCarouselTitle
                }
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                applyConstraintSet {
                    // The 16dp horizontal and 12dp vertical margins act as the tile's padding, so
                    // a 100dp by 20dp title yields a 132dp by 44dp tile.
                    textView.connect(HORIZONTAL of parentId with dip(16))
                    textView.connect(VERTICAL of parentId with dip(12))
                }
            }
        }
    }
}
