package co.syvelix.view.shop.vcn

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.view.common.widgets.recyclerview.FixedLinearSnapHelper
import com.airbnb.lottie.LottieAnimationView
import org.jetbrains.anko.AnkoComponent

/**
 * Dialog content: the card list with its snap helper, title texts, and the copy, generate and
 * close buttons. State changes go through the two update methods below.
 */
interface ShopCardViewUI<T : DialogFragment> : AnkoComponent<T> {
    val rootLayout: ConstraintLayout
    val cardsRV: RecyclerView
    val cardsRVSnapHelper: FixedLinearSnapHelper
    val cardViewTitle: TextView
    val cardViewSubTitle: TextView
    val termsAndConditionsTv: TextView
    val copyCardButton: Button
    val generateCardButton: Button
    val closeButton: Button
    val loadingSuccessIv: LottieAnimationView
    val bottomSectionContainer: ConstraintLayout
    
    /**
     * Sets the Generate button's enabled, disabled or success appearance.
     */
    fun updateGenerateCardUI(viewState: GenerateCardViewState)
    
    /**
     * Plays the Generate button animation that matches the given state.
     */
    fun updateGenerateCardAnim(viewState: AnimViewState)

    /**
     * Represents the UI states of the view to indicate whether the "Generate" button is in an enabled, disabled,
     * or "successful" state.
     */
    enum class GenerateCardViewState {
        GENERATE_ENABLED,
        GENERATE_DISABLED,
        CARD_GENERATE_SUCCESSFUL
    }

    /**
     * Represents the UI states applied to the "Generate" button.
     *
     * - [ANIM_LOADING]: Represents the loading UI animation of the "Generate" button.
     * - [ANIM_IDLE]: Represents the idle UI animation of the "Generate" button.
     * - [ANIM_FAILED]: Represents the failed UI animation of the "Generate" button.
     * - [ANIM_SUCCESSFUL]: Represents the successful UI animation of the "Generate" button.
     */
    enum class AnimViewState {
        ANIM_LOADING,
        ANIM_IDLE,
        ANIM_FAILED,
        ANIM_SUCCESSFUL
    }
}
