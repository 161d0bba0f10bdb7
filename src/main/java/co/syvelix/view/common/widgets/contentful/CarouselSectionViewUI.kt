/*
 * Describes an Anko-built carousel section: a container view holding a title and a RecyclerView,
 * filled through render.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoComponent

interface CarouselSectionViewUI :
    AnkoComponent<ViewGroup> {

    val container: ConstraintLayout
    val titleTV: TextView
    val carouselRV: RecyclerView

    /**
     * The subjects are typed `in CarouselTile`, so callers may pass subjects of any CarouselTile
     * supertype to receive tile attach and click events.
     */
    fun render(
        data: CarouselSection<*>,
        itemAttachSubject : PublishSubject<
            in CarouselTile>,
        tileClickSubject : PublishSubject<
            in CarouselTile>
    )
}
