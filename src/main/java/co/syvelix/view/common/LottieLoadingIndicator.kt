package co.syvelix.view.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import co.syvelix.util.FragmentArgumentDelegate

import org.jetbrains.anko.AnkoContext

/**
 * Short loading length
 */
const val LOADING_LENGTH_SHORT = 0

/**
 * Long loading length
 */
const val LOADING_LENGTH_LONG = 1

/**
 * The full-screen Lottie loader the main activity lays over its content while something loads;
 * [length] picks the short or the long (with message) loader.
 */
class LottieLoadingIndicator : Fragment(),
    LottieLoadingIndicatorUI<LottieLoadingIndicator> by LottieLoadingIndicatorUIImpl() {

    companion object {
        fun newInstance(length: Int): LottieLoadingIndicator = LottieLoadingIndicator().apply {
            this.length = length
        }
    }

    /**
     * Kept in the arguments, so a recreated loader keeps its length.
     */
    private var length: Int by FragmentArgumentDelegate()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        loadingType = length
        return createView(AnkoContext.create(requireContext(), this))
    }
}
