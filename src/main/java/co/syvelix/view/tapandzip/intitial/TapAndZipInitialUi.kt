/*
 * Declares the views and the tile-setup call that the Tap & Zip initial screen exposes, typed
 * through TapAndZipUi to TapAndZipInitialFragment.
 */
package co.syvelix.view.tapandzip.intitial

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.data.model.pojo.tapandzip.TapAndZipBeforeActivationContentModel
import co.syvelix.view.tapandzip.TapAndZipUi
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

interface TapAndZipInitialUi : TapAndZipUi<TapAndZipInitialFragment> {
    val signUpButton: MaterialButton
    val bodyTv: TextView
    val smallTitleTv: TextView
    val tileTitleTv: TextView
    val tapAndZipCardBackgroundIv: ImageView
    val tapAndZipStartCard: MaterialCardView
    val createCardButton: MaterialButton
    val singleUseCardButton: MaterialButton
    val benefitsSectionFrame: FrameLayout
    val benefitsListRv: RecyclerView
    /**
     * A ConstraintLayout Group, so changing its visibility shows or hides every view it references
     * at once.
     */
    val createCardGroup: Group

    /**
     * Takes the flag and the content model in one call, so the tile is configured from both
     * together.
     */
    fun setupTileState(isZipMoneyOnly: Boolean, contentModel: TapAndZipBeforeActivationContentModel)
}
