/*
 * Defines the contract for an Anko-built empty-state view: a container with image, title, content
 * text and action button, plus a disposable for the button's subscription. Two handleError
 * overloads take either a throwable or an IOResponse and return an IOResponse.
 */
package co.syvelix.view.common.widgets

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.data.model.service.IOResponse

import com.google.android.material.button.MaterialButton

import io.reactivex.disposables.Disposable

import org.jetbrains.anko.AnkoComponent

interface EmptyStateViewUI : AnkoComponent<ViewGroup> {

    var actionButtonDisposable: Disposable

    val emptyStateViewContainer: ConstraintLayout

    val imageIV: ImageView

    val titleTV: TextView

    val contentTV: TextView

    val actionButton: MaterialButton

    fun handleError(throwable: Throwable): IOResponse

    fun handleError(errorType: IOResponse): IOResponse
}
