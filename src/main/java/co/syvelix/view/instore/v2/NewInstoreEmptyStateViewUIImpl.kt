/*
 * Builds a hidden ConstraintLayout empty-state view during construction and keeps each child in a
 * lateinit field. The children are an image, a title, a message and a hidden refresh button. A
 * constraint set applied after all four are added links them into one vertical chain centred in
 * the parent. handleError classifies a throwable, swaps the title and message text to match, and
 * returns the classification.
 */
package co.syvelix.view.instore.v2

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.R
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title5
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource

class NewInstoreEmptyStateViewUIImpl(ui: AnkoContext<ViewGroup>) :
    NewInstoreEmptyStateViewUI {

    /**
     * Starts as an already-disposed Disposable, so callers can dispose or replace it before any
     * subscription exists without a null check.
     */
    override var retryButtonDisposable: Disposable = Disposables.disposed()

    override var contentClickDisposable: Disposable = Disposables.disposed()

    override lateinit var viewStateViewContainer: ConstraintLayout
    override lateinit var imageIV: ImageView
    override lateinit var titleTV: TextView
    override lateinit var contentTV: TextView
    override lateinit var retryButton: MaterialButton

    override fun createView(ui: AnkoContext<ViewGroup>): View =
        with(ui) {
            // Theme 0 applies no extra theme to the root layout.
            ankoView({ _ConstraintLayout(it) }, 0) {
                id = R.id.inStoreStateViewContainer
                viewStateViewContainer = this
                // Nothing in this class makes the view visible, so callers must change visibility
                // to show the state.
                visibility = View.GONE
                layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)

                ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.emptyStateIV
                    setImageResource(R.drawable.sad_icon)
                }.lparams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                    // The packed style is set on the image because it heads the chain. Packing
                    // keeps all four views grouped together in the vertical centre instead of
                    // spreading them over the height.
                    verticalChainStyle =
                            ConstraintLayout.LayoutParams.CHAIN_PACKED
                }.also { imageIV = it }

                ankoView({ Title5.textViewFactory(it) }, 0) {
                    id = R.id.titleTV
                    textColorResource = R.color.zipText1_700
                    gravity = Gravity.CENTER
                }.lparams(matchConstraint,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT).also {
                    titleTV = it
                }

                ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                    id = R.id.contentTV
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    textColorResource = R.color.zipText1_700
                    gravity = Gravity.CENTER
                }.lparams(matchConstraint,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT).also {
                    contentTV = it
                }

                ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                    id = R.id.emptyStateActionBtn
                    textColorResource = R.color.zipActiveBlue
                    // Hidden by default. Only the caller decides when a refresh action is offered.
                    visibility = View.GONE
                    isAllCaps = true
                    setText(R.string.refresh)
                }.also { retryButton = it }

                // clone copies the constraints of the children already added, so it must run after
                // all four views exist. applyTo at the end writes the connections back to this
                // layout.
                val constraintSet = _ConstraintSet()
                constraintSet.clone(this)
                constraintSet.apply {
                    // Centres the image horizontally and starts the chain by linking the parent
                    // top to the image and the image bottom to the title top.
                    connect(
                        imageIV,
                        HORIZONTAL of parentId,
                        TOPS of parentId,
                        BOTTOM to TOP of titleTV
                    )

                    connect(
                        titleTV,
                        TOP to BOTTOM of imageIV margin dip(24),
                        HORIZONTAL of parentId margin dip(32),
                        BOTTOM to TOP of contentTV
                    )

                    connect(
                        contentTV,
                        TOP to BOTTOM of titleTV margin dip(8),
                        HORIZONTAL of parentId margin dip(32),
                        BOTTOM to TOP of retryButton
                    )

                    // Linking the button bottom to the parent bottom closes the chain that started
                    // at the image.
                    connect(
                        retryButton,
                        TOP to BOTTOM of contentTV margin dip(32),
                        HORIZONTAL of parentId,
                        BOTTOMS of parentId
                    )
                }
                constraintSet.applyTo(this)
            }
        }

    /**
     * Needs createView to have run so the text views exist, and init guarantees that.
     */
    override fun handleError(throwable: Throwable): IOResponse {
        val errorStatus = throwable.convertToIOError()
        when (errorStatus) {
            // HTTP and connection errors share the server-error text, network errors get their own
            // pair, and anything else gets the fallback pair.
            IOResponse.HTTP_ERROR,
          IOResponse.CONNECTION_ERROR -> {
                titleTV.textResource = R.string.server_error_state_title_instore
                contentTV.textResource = R.string.server_error_state_title_instore
            }
            IOResponse.NETWORK_ERROR -> {
                titleTV.textResource = R.string.network_error_state_title_instore
                contentTV.textResource = R.string.network_error_state_message_instore
            }
            else -> {
                titleTV.textResource = R.string.fallback_error_title
                contentTV.textResource = R.string.fallback_error_message
            }
        }

        // The status is returned unchanged, so callers can branch on the same classification that
        // chose the text.
        return errorStatus
    }

    /**
     * Kotlin runs initializers in declaration order, so the disposables above are set before the
     * views are built.
     */
    init {
        createView(ui)
    }
}
