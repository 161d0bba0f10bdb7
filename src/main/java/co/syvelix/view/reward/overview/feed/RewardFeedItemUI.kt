/*
 * Declares the views a reward feed row exposes to the adapter's binding code, built as an Anko
 * component over a ViewGroup.
 */
package co.syvelix.view.reward.overview.feed

import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.AnkoComponent

interface RewardFeedItemUI : AnkoComponent<ViewGroup> {
    val maskIV: ImageView
    val iconIV: ImageView
    val titleTV: TextView
    val subtitleTV: TextView
    val actionButton: Button
    val containerCL: ConstraintLayout
}
