/*
 * Builds a hidden empty/error state panel in code: a ConstraintLayout holding an image, a title, a
 * centred message and a retry button, stacked by a ConstraintSet applied once after the views
 * exist. The constructor builds the views immediately, so the lateinit view fields are usable as
 * soon as the object exists. handleError then swaps the title and message strings for the
 * IOResponse it receives. The container and the button both start GONE, and no code here changes
 * their visibility.
 */
package co.syvelix.view.common.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import co.syvelix.R
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title5

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.wrapContent

class EmptyStateViewUIImpl(ui: AnkoContext<ViewGroup>) : EmptyStateViewUI {

    /**
     * Starts as an already-disposed Disposable, so the field is never null and disposing it before
     * any subscription does nothing.
     */
    override var actionButtonDisposable: Disposable = Disposables.disposed()

    override lateinit var emptyStateViewContainer: ConstraintLayout
    override lateinit var imageIV: ImageView
    override lateinit var titleTV: TextView
    override lateinit var contentTV: TextView
    override lateinit var actionButton: MaterialButton

    /**
     * Because createView runs here, every lateinit view is assigned before handleError can touch
     * titleTV or contentTV; otherwise those calls would throw
     * UninitializedPropertyAccessException.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {
            emptyStateViewContainer = this
            id = R.id.emptyStateViewInnerContainer
            visibility = View.GONE
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

            ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                imageIV = this
                id = R.id.emptyStateIV
                setImageResource(R.drawable.sad_icon)
            }

            ankoView({ Title5.textViewFactory(it) }, 0) {
                titleTV = this
                id = R.id.titleTV
                textColorResource = R.color.zipText1_700
            }

            ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                contentTV = this
                id = R.id.contentTV
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                textColorResource = R.color.zipText1_700
            }.lparams(matchConstraint, wrapContent)

            ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                actionButton = this
                id = R.id.emptyStateActionBtn
                textColorResource = R.color.zipActiveBlue
                // The button is hidden on its own, so even after the container is shown there is
                // no retry action until a caller makes the button visible.
                visibility = View.GONE
                isAllCaps = true
                setText(R.string.error_state_retry_label)
            }

        }.apply {
            // clone copies the children's current layout into the set, so only the constraints
            // added below change.
            val set = _ConstraintSet()
            set.clone(emptyStateViewContainer)

            // Stack all children in a packed vertical chain, each centred horizontally with side margins
            val views = children.toList().toTypedArray()
            // Child order decides chain order, top to bottom: image, title, message, button; the
            // chain works only because each child was given its own id above.
            val ids = views.map { it.id }.toIntArray()
            set.chain(
                ids,
                set.SideViewId(set.TOP, set.parentId),
                set.SideViewId(set.BOTTOM, set.parentId),
                set.CHAIN_PACKED,
                null
            )

            views.forEach { view ->
                set.connect(view, set.SideSideViewIdMargin(set.HORIZONTAL, set.parentId, view.context.dip(24)))
            }

            // Vertical gaps in the packed chain are 24dp above the title and 16dp above the
            // message and the button; dip converts each value to pixels for the device density.
            set.setMargin(titleTV.id, set.TOP, context.dip(24))
            set.setMargin(actionButton.id, set.TOP, context.dip(16))

            set.setMargin(contentTV.id, set.START, context.dip(24))
            set.setMargin(contentTV.id, set.END, context.dip(24))
            set.setMargin(contentTV.id, set.TOP, context.dip(16))
            // Nothing built in the set affects the layout until applyTo writes it back to the
            // container.
            set.applyTo(emptyStateViewContainer)
        }
    }

    /**
     * Any throwable is first reduced to an IOResponse by convertToIOError, then goes through the
     * same text mapping.
     */
    override fun handleError(throwable: Throwable) = handleError(throwable.convertToIOError())

    /**
     * NETWORK_ERROR, CONNECTION_ERROR and HTTP_ERROR each get their own title and message pair,
     * and every other value gets the fallback pair; the input is returned unchanged and visibility
     * is not touched.
     */
    override fun handleError(errorType: IOResponse): IOResponse {
        when (errorType) {
            IOResponse.NETWORK_ERROR -> {
                titleTV.textResource = R.string.network_error_title
                contentTV.textResource = R.string.network_error_message
            }
            IOResponse.CONNECTION_ERROR -> {
                titleTV.textResource = R.string.connection_error_title
                contentTV.textResource = R.string.connection_error_message
            }
            IOResponse.HTTP_ERROR -> {
                titleTV.textResource = R.string.server_error_title
                contentTV.textResource = R.string.server_error_message
            }
            else -> {
                titleTV.textResource = R.string.fallback_error_title
                contentTV.textResource = R.string.fallback_error_message
            }
        }

        return errorType
    }

}
