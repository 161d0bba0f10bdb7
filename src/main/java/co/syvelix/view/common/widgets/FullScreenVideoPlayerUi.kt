/*
 * Declares the container and video views a full-screen player exposes and builds them for the
 * fragment.
 */
package co.syvelix.view.common.widgets

import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout

import org.jetbrains.anko.AnkoComponent

interface FullScreenVideoPlayerUi : AnkoComponent<FullScreenVideoPlayerFragment> {

    val container: ConstraintLayout
    val videoView: VideoView

}
