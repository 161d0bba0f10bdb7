/*
 * Declares the contract for an Anko-built reward activity section, which exposes its card, title,
 * list, empty-state tile, see-all controls and shimmer loading layer as view properties.
 */
package co.syvelix.view.reward.overview.activity

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.view.reward.overview.RewardEmptyStateTileUI

import com.google.android.material.card.MaterialCardView

import io.reactivex.subjects.PublishSubject
import io.supercharge.shimmerlayout.ShimmerLayout

import kotlin.Unit

import org.jetbrains.anko.AnkoComponent

interface RewardActivitySectionUI : AnkoComponent<ViewGroup> {
    val rewardActivityCardView: MaterialCardView
    val titleTV: TextView
    val emptyStateTileUI: RewardEmptyStateTileUI<RewardActivitySectionViewData>
    val containerCL: ConstraintLayout
    val rewardActivityRV: RecyclerView
    val seeAllBtnDivider: View
    val seeAllBtn: Button
    val loadingContainerSL: ShimmerLayout
    /**
     * Because itemClickSubject is a PublishSubject, subscribers only receive item clicks emitted
     * after they subscribe, with no replay of earlier ones.
     */
    fun render(viewData: RewardActivitySectionViewData, itemClickSubject: PublishSubject<Unit>)
}
