/*
 * Lists the views that a reward activity row exposes for binding: a container, an icon and three
 * text views, built through AnkoComponent.createView.
 */
package co.syvelix.view.reward.activities

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.AnkoComponent

/*
 *
 * view holder ui
 */
interface RewardsActivityItemUi : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout

    val iconIv: ImageView

    val titleTv: TextView

    val subtitleTv: TextView

    val rewardsAmountTv: TextView
}
