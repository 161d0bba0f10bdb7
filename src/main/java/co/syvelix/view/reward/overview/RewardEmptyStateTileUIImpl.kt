/*
 * Builds the placeholder tile that stands in for a reward overview section, feed or activity, when
 * that section is empty or has failed to load. The constructor builds the whole view tree through
 * createView, which also assigns the lateinit view fields. setupViewState then sets the icon,
 * copy, background and button for the given state. Each choice is made first by view state and
 * then by the concrete view-data class, and any other combination throws. setupViewState never
 * changes the container's own visibility, which createView leaves INVISIBLE.
 */
package co.syvelix.view.reward.overview

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.reward.overview.activity.RewardActivitySectionViewData
import co.syvelix.view.reward.overview.feed.RewardFeedSectionViewData

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.internals.AnkoInternals

class RewardEmptyStateTileUIImpl<T : ViewData>(ui: AnkoContext<ViewGroup>) :
    RewardEmptyStateTileUI<T> {

    override lateinit var imageIV: ImageView

    override lateinit var titleTV: TextView

    override lateinit var contentTV: TextView

    override lateinit var actionButton: MaterialButton

    override lateinit var emptyStateViewContainer: ConstraintLayout

    init {
        // Building here, in the constructor, means the view fields are assigned before any
        // setupViewState call can read them.
        createView(ui)
    }

    override fun setupViewState(viewData: T) {
        // Only EMPTY_STATE and ERROR_STATE are handled, and each only for feed or activity section
        // data, so a LOADING or CONTENT state reaches the throwing else branch.
        when (viewData.viewState) {
            ViewState.EMPTY_STATE -> {
                when (viewData) {
                    is RewardFeedSectionViewData -> {
                        imageIV.setImageResource(R.drawable.ic_shopping_bag)
                        contentTV.textResource = R.string.cashback_overview_how_to_earn_section_empty_state_copy
                        emptyStateViewContainer.backgroundResource =
                            R.drawable.bg_reward_empty_feed_with_stroke
                    }
                    is RewardActivitySectionViewData -> {
                        imageIV.setImageResource(R.drawable.ic_done)
                        contentTV.textResource = R.string.cashback_overview_activity_section_empty_state_copy
                        emptyStateViewContainer.backgroundResource =
                            R.drawable.bg_reward_empty_activity_with_stroke
                    }
                    else -> throw illegalStateException
                }
                // An empty section offers no action, so the button shown by an earlier error
                // render is hidden again here.
                actionButton.visibility = View.GONE
            }
            ViewState.ERROR_STATE -> {
                // The error icon and copy are the same for both section types, and only the
                // stroked background depends on the type.
                imageIV.setImageResource(R.drawable.sad_icon)
                contentTV.textResource = R.string.cashback_overview_section_error_state_copy
                when (viewData) {
                    is RewardFeedSectionViewData -> {
                        emptyStateViewContainer.backgroundResource =
                            R.drawable.bg_reward_empty_feed_with_stroke
                    }
                    is RewardActivitySectionViewData -> {
                        emptyStateViewContainer.backgroundResource =
                            R.drawable.bg_reward_empty_activity_with_stroke
                    }
                    else -> throw illegalStateException
                }
                // The error tile exposes the action button, whose text is set to the refresh
                // string in createView.
                actionButton.visibility = View.VISIBLE
            }
            else -> throw illegalStateException
        }
    }

    /**
     * The getter builds a new exception on each access, so each throw site gets its own instance
     * and stack trace.
     */
    private val illegalStateException: IllegalStateException
        get() = IllegalStateException(
            "This method must not be " +
                "invoked if not empty/error state or not feed/activity."
        )

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {

            id = R.id.emptyStateViewInnerContainer

            emptyStateViewContainer = this

            // The container starts hidden, and nothing in this class makes it visible.
            visibility = View.INVISIBLE

            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

            imageIV = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {

                id = R.id.emptyStateIV

                setImageResource(R.drawable.sad_icon)

            }.lparams(width = dip(28), height = dip(28))

            contentTV = ankoView({ Body1.textViewFactory(it) }, 0) {

                id = R.id.contentTV

                textAlignment = View.TEXT_ALIGNMENT_CENTER

                // Long copy is cut after three lines and ends in an ellipsis rather than growing
                // the tile.
                maxLines = 3

                ellipsize = TextUtils.TruncateAt.END

                textColorResource = R.color.reward_subtitle

            }.lparams(width = matchConstraint, height = wrapContent)

            val buttonArgs = intArrayOf(R.string.refresh, R.style.WidgetOverlay_Zip_Button_Text_Small)

            // the first value is the button text if it is a string resource, the others are theme overlays
            val textRes = buttonArgs.firstOrNull()
                ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }

            // With the values given, the first entry is a string resource, so themes keeps only
            // the style overlay; if it were not a string, every entry would count as a theme.
            val themes = if (textRes != null) buttonArgs.sliceArray(1..buttonArgs.lastIndex) else buttonArgs

            // Zero entries are dropped, and each remaining overlay wraps the context built so far,
            // so the last overlay in the array is the outermost wrapper.
            val themedContext = themes.filter { it != 0 }
                .fold(AnkoInternals.getContext(this)) { context, theme -> ContextThemeWrapper(context, theme) }

            val button = AnkoMaterialComponents.MATERIAL_BUTTON(themedContext)

            button.apply {

                if (textRes != null) {
                    text = context.getString(textRes)
                }

                id = R.id.emptyStateActionBtn

                textColorResource = R.color.zipActiveBlue

                // hidden by default
                visibility = View.GONE

                isAllCaps = false
            }

            // The button was built outside the ankoView helpers, so it has to be added to this
            // layout explicitly.
            AnkoInternals.addView(this, button)

            actionButton = button

            constraintSet {

                // The children are taken in the order they were added: image, content text, then
                // button.
                val emptyStateTVs = this@constraintLayout.children.toList().toTypedArray()

                // A packed vertical chain from the parent's top to its bottom keeps the three
                // views together and centres them as a group.
                chain(
                    emptyStateTVs.map { it.id }.toIntArray(),
                    SideViewId(TOP, parentId),
                    SideViewId(BOTTOM, parentId),
                    CHAIN_PACKED,
                    null
                )

                emptyStateTVs.forEach {
                    val anchor = SideSideViewId(HORIZONTAL, parentId)
                    // Every child is tied to the parent's start and end with a 24dp margin, so
                    // each one is centred horizontally; the margin uses the child's own context
                    // for density.
                    connect(it, SideSideViewIdMargin(anchor.sides, anchor.viewId, it.dip(24)))
                }

                // spacing above the action button
                setMargin(actionButton.id, TOP, dip(12))

                setMargin(contentTV.id, START, dip(24))

                setMargin(contentTV.id, END, dip(24))

                // This sets the 10dp gap between the icon and the content text.
                setMargin(contentTV.id, TOP, dip(10))
            }
        }
    }
}
