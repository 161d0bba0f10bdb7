/*
 * Plays a video resource full screen, with its views supplied by FullScreenVideoPlayerUiImpl
 * through interface delegation. newInstance stores the resource id; onCreateView builds the views,
 * onViewCreated installs the scaling listener, and onStart loads and starts the video. Playback
 * completion or the back button navigates away, and a setup failure is reported through a
 * snackbar.
 */
package co.syvelix.view.common.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.view.base.AbstractFragment

import org.jetbrains.anko.AnkoContext

class FullScreenVideoPlayerFragment : AbstractFragment(), FullScreenVideoPlayerUi by FullScreenVideoPlayerUiImpl() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // createView assigns the delegate's videoView, which onViewCreated and onStart depend on,
        // so it has to run first.
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onBackPressed() {
        super.onBackPressed()

        videoView.stopPlayback()
        videoView.visibility = View.INVISIBLE
        navigateBack()
    }

    override fun onStart() {
        super.onStart()
        try {
            with(videoView) {
                setMediaController(MediaController(requireContext()))
                setVideoPath("android.resource://${requireContext().packageName}/$resId")
                requestFocus()
                start()
                setMediaController(null)
                setOnCompletionListener {
                    navigateBack()
                }
            }
        } catch (e: Throwable) {
            // A failure only posts a snackbar message; the fragment does not navigate away.
            parentChildNav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.video_play_error_message))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(videoView) {
            setOnPreparedListener { mediaPlayer ->
                val videoRatio: Float = mediaPlayer.videoWidth / mediaPlayer.videoHeight.toFloat()
                val screenRatio: Float = width / height.toFloat()
                val scaleFactor: Float = videoRatio / screenRatio

                if (scaleFactor >= 1f) {
                    scaleX = width / mediaPlayer.videoWidth.toFloat()
                    scaleY = scaleX
                } else {
                    scaleY = height / mediaPlayer.videoHeight.toFloat()
                    scaleX = scaleY
                }
            }
        }
    }

    override val shouldHideBottomBar: Boolean = true

    /**
     * Set this through newInstance; the delegate stores the value and onStart reads it when it
     * builds the video path.
     */
    var resId by FragmentArgumentDelegate<Int>()

    companion object {
        fun newInstance(resId: Int) = FullScreenVideoPlayerFragment().apply {
            this.resId = resId
        }
    }

}
