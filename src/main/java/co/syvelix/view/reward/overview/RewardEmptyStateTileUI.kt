/*
 * Declares a generic empty-state tile contract for the reward overview: an Anko component managed
 * by ViewStateManager2 over any ViewData type, exposing the container, image, title, content text
 * and action button.
 */
package co.syvelix.view.reward.overview

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewStateManager2
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface RewardEmptyStateTileUI<T : ViewData> : AnkoComponent<ViewGroup>, ViewStateManager2<T> {

    val emptyStateViewContainer: ConstraintLayout

    val imageIV: ImageView

    val titleTV: TextView

    val contentTV: TextView

    val actionButton: MaterialButton
}
