/*
 * Describes the in-store empty or error state. The built views are exposed so callers can fill
 * them and show them. handleError turns a throwable into an IOResponse, and the two Disposable
 * properties hold the subscriptions for retry and content clicks.
 */
package co.syvelix.view.instore.v2

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.data.model.service.IOResponse
import com.google.android.material.button.MaterialButton
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.AnkoComponent

interface NewInstoreEmptyStateViewUI : AnkoComponent<ViewGroup> {
    fun handleError(throwable: Throwable): IOResponse
    var retryButtonDisposable: Disposable
    var contentClickDisposable: Disposable
    val imageIV: ImageView
    val viewStateViewContainer: ConstraintLayout
    val titleTV: TextView
    val contentTV: TextView
    val retryButton: MaterialButton
}
