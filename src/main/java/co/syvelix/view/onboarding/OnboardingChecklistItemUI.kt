/*
 * Declares the views of one onboarding checklist card, built as an Anko component inside a
 * ViewGroup: a card holding a layout with a title, body text, an image and a tick image.
 */
package co.syvelix.view.onboarding

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.data.model.service.onboarding.OnboardingStage
import com.google.android.material.card.MaterialCardView
import org.jetbrains.anko.AnkoComponent

@Deprecated("The onboarding flow need re-design")
interface OnboardingChecklistItemUI : AnkoComponent<ViewGroup> {
    val container: MaterialCardView
    val itemCl: ConstraintLayout
    val itemTitleTV: TextView
    val itemCopyTV: TextView
    val itemIV: ImageView
    val itemTickIV: ImageView

    /**
     * Implementations style the card for the receiving stage from its checklist state, and are
     * told whether this card is the last one in the list.
     */
    fun OnboardingStage.applyUI(checkListItemState: ChecklistItemState, isLastItem: Boolean)
}
