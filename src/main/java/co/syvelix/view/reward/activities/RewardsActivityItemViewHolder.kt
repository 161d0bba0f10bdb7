/*
 * Holds one rewards-activity row, exposing the row UI through delegation to itemUi; recycle()
 * disposes the row's click subscription and clears both icon drawables before the row is reused.
 */
package co.syvelix.view.reward.activities

import androidx.annotation.DimenRes
import co.syvelix.util.optimizedConfig
import com.squareup.picasso.RequestCreator
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dimen

data class RewardsActivityItemViewHolder(val itemUi: RewardsActivityItemUi) : AbstractRewardsActivityViewHolder(itemUi.container), RewardsActivityItemUi by itemUi {
    /**
     * Starts already disposed, so recycle() can run before any click subscription has been
     * assigned.
     */
    var clicksDisposable: Disposable = Disposables.disposed()

    fun RequestCreator.backgroundImageRequestConfig(@DimenRes sizeDimen: Int): RequestCreator {
        return optimizedConfig(itemView.context.dimen(sizeDimen), itemView.context.dimen(sizeDimen))
    }

    fun recycle() {
        clicksDisposable.dispose()
        iconIv.backgroundDrawable = null
        iconIv.setImageDrawable(null)
    }
}
