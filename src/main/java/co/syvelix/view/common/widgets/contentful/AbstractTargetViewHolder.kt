/*
 * Serves as a Picasso target for a content item's image view. The placeholder, or else the theme's
 * surface colour, is set as the background, a loaded bitmap becomes the image drawable, and a
 * failure is logged. Subclasses supply the image view.
 */
package co.syvelix.view.common.widgets.contentful

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.logNonFatalException
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.jetbrains.anko.backgroundDrawable

abstract class AbstractTargetViewHolder(
    itemView: View
) : ContentItemViewHolder(itemView), Target {

    /**
     * Starts out disposed, so recycle can dispose it safely before any click subscription is
     * assigned.
     */
    var clicksDisposable: Disposable = Disposables.disposed()

    abstract val imageIv: ImageView

    /**
     * Clears both layers before the holder is reused: the placeholder sits in the background and
     * the bitmap in the image drawable.
     */
    fun recycle() {
        clicksDisposable.dispose()
        imageIv.backgroundDrawable = null
        imageIv.setImageDrawable(null)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // Requires the item view's context to be an AbstractActivity or a ContextWrapper that
        // unwrap resolves to one, or the cast throws.
        imageIv.background = placeHolderDrawable ?: run {
            // Without a placeholder, fill with the activity theme's surface colour
            val activity: AbstractActivity = itemView.context as? AbstractActivity
                ?: (itemView.context as ContextWrapper).unwrap()
            ColorDrawable(activity.colorAttr(R.attr.colorSurface))
        }
    }

    override fun onBitmapFailed(
        e: Exception,
        errorDrawable: Drawable?
    ) {
        e.logNonFatalException()
        // A null error drawable leaves the background from onPrepareLoad in place.
        if (errorDrawable != null) {
            imageIv.background = errorDrawable
        }
    }

    override fun onBitmapLoaded(
        bitmap: Bitmap,
        from: Picasso.LoadedFrom
    ) {
        // The bitmap is drawn over the placeholder background rather than replacing it.
        imageIv.setImageDrawable(
            BitmapDrawable(
                itemView.context.resources,
                bitmap
            )
        )
    }
}
