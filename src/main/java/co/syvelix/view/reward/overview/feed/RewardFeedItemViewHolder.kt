/*
 * Binds one reward feed row and also serves as a Picasso Target, so an image load writes its
 * placeholder, error or bitmap drawable straight into iconIV. The row's click subscription is held
 * here too. recycle() disposes that subscription and clears both the background and the image of
 * the icon, so a reused holder starts with no old image and no old click handler.
 */
package co.syvelix.view.reward.overview.feed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.util.logNonFatalException
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.jetbrains.anko.backgroundDrawable

class RewardFeedItemViewHolder(
    rewardFeedItemUI: RewardFeedItemUI
) : RecyclerView.ViewHolder(rewardFeedItemUI.containerCL),
    RewardFeedItemUI by rewardFeedItemUI, Target {

    /**
     * Starts already disposed, so recycle() works even if no click subscription was ever bound.
     */
    var clicksDisposable: Disposable = Disposables.disposed()

    fun recycle() {
        clicksDisposable.dispose()

        iconIV.apply {
            backgroundDrawable = null
            setImageDrawable(null)
        }
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // A null placeholder or error drawable leaves the current icon unchanged.
        placeHolderDrawable?.let {
            iconIV.setImageDrawable(it)
        }
    }

    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
        logNonFatalException(e)
        errorDrawable?.let {
            iconIV.setImageDrawable(it)
        }
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        iconIV.setImageDrawable(BitmapDrawable(itemView.context.resources, bitmap))
    }
}
