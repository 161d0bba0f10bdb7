/*
 * Declares the views of the reward feed section, built through Anko: title, see-all button, feed
 * list, empty-state tile and shimmer loading container.
 */
package co.syvelix.view.reward.overview.feed

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.view.reward.overview.RewardEmptyStateTileUI
import io.reactivex.subjects.PublishSubject
import io.supercharge.shimmerlayout.ShimmerLayout
import org.jetbrains.anko.AnkoComponent

interface RewardFeedSectionUI : AnkoComponent<ViewGroup> {
    val containerCL: ConstraintLayout
    val titleTV: TextView
    val seeAllBtn: Button
    val howToEarnFeedRV: RecyclerView
    val emptyStateTileUI: RewardEmptyStateTileUI<RewardFeedSectionViewData>
    val loadingContainerSL: ShimmerLayout

    /**
     * Draws the section from one view data snapshot and reports item clicks on itemClickSubject as
     * String values.
     */
    fun render(viewData: RewardFeedSectionViewData, itemClickSubject: PublishSubject<String>)
}
