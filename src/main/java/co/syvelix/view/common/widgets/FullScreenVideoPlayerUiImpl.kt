/*
 * Builds the player layout in code: a black ConstraintLayout holding a single VideoView, with both
 * stored in lateinit fields that the fragment reads through delegation. The constraints are
 * applied after both views exist, because clone needs the children already added.
 */
package co.syvelix.view.common.widgets

import android.view.View
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.syvelix.R

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.videoView

class FullScreenVideoPlayerUiImpl : FullScreenVideoPlayerUi {

    override lateinit var container: ConstraintLayout
    override lateinit var videoView: VideoView

    override fun createView(ui: AnkoContext<FullScreenVideoPlayerFragment>): View = with(ui) {
        constraintLayout {
            container = this
            backgroundColor = ContextCompat.getColor(context, R.color.black)
            id = R.id.fullScreenVideoPlayerContainer

            videoView {
                videoView = this
                id = R.id.fullScreenVideoPlayerView
            }

        }.apply {
            val set = _ConstraintSet()
            set.clone(container)
            // Constraining the wrap-sized video view to the parent on every side centres it in the
            // black container, and the fragment's prepared listener then scales it.
            set.connect(videoView, set.SideSideViewId(set.ALL, set.parentId))
            set.applyTo(container)
        }
    }

}
