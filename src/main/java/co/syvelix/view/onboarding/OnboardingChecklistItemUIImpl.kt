/*
 * Builds and restyles one checklist row. createView assembles a card that holds a constraint
 * layout with a title, an optional copy line and an icon. applyUI then restyles that row for an
 * OnboardingStage and its ChecklistItemState. The default elevation and background tint are
 * captured right after createView runs, and the active state restores them. Inactive rows shrink
 * to flat, transparent strips, while the processing row grows into an elevated card with copy text
 * and the stage icon, so the same view can be rebound as its state changes.
 */
package co.syvelix.view.onboarding

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.data.model.service.onboarding.get
import co.syvelix.util.setMaterialElevation
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.card.MaterialCardView
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

@Deprecated("The onboarding flow need re-design")
class OnboardingChecklistItemUIImpl(ui: AnkoContext<ViewGroup>) : OnboardingChecklistItemUI {

    /**
     * Assigned inside createView; reading any of these before init has run throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var container: MaterialCardView
    override lateinit var itemCl: ConstraintLayout
    override lateinit var itemTitleTV: TextView
    override lateinit var itemCopyTV: TextView
    override lateinit var itemIV: ImageView
    override lateinit var itemTickIV: ImageView

    /**
     * This block must stay above the two properties below: Kotlin runs initializers in declaration
     * order, and they read container, which exists only once createView has run.
     */
    init { createView(ui) }

    /**
     * Captured before applyUI ever changes the card, so the active state can put back the card's
     * own elevation and tint.
     */
    private val defaultElevation = ViewCompat.getElevation(container)
    private val defaultBackgroundTint = ViewCompat.getBackgroundTintList(container)

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
            container = this
            // RecyclerView.LayoutParams is needed because applyUI later updates the root through
            // that exact type.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            itemCl = ankoView({ _ConstraintLayout(it) }, theme = 0) {
                id = R.id.onboardingChecklistItemContainer
                itemTitleTV = ankoView({ Headline.textViewFactory(it) }, theme = 0) {
                    id = R.id.onboardingChecklistItemTitleTV
                }.lparams(matchConstraint, wrapContent)

                itemCopyTV = ankoView({ HeadlineRegular.textViewFactory(it) }, theme = 0) {
                    id = R.id.onboardingChecklistItemCopyTV
                    textSize = 16f
                    // Starts GONE, and a GONE view is skipped by the packed chain, so the title
                    // sits alone and vertically centred until applyUI shows the copy.
                    visibility = View.GONE
                }.lparams(matchConstraint, wrapContent)

                itemIV = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                    id = R.id.onboardingChecklistItemIV
                    visibility = View.GONE
                }

                // Clones the constraints the layout already has, adds the chain and connections,
                // then applies them back to the same layout.
                _ConstraintSet().apply {
                    clone(this@ankoView)
                    val margin = dip(16)

                    // Title and copy form a packed vertical chain, placed between the parent start and the icon
                    val views = listOf(itemTitleTV, itemCopyTV).toTypedArray()
                    chain(
                        views.map { it.id }.toIntArray(),
                        SideViewId(TOP, parentId),
                        SideViewId(BOTTOM, parentId),
                        CHAIN_PACKED,
                        null
                    )
                    // Both texts span from 16dp inside the parent start to the icon's start, and
                    // their match-constraint width makes them fill exactly that span.
                    views.forEach { view ->
                        view.connect(
                            SideSideViewIdMargin(STARTS, parentId, margin),
                            SideSideView(SideSide(END, START), itemIV)
                        )
                    }

                    setMargin(itemCopyTV.id, TOP, dip(8))

                    // The icon is pinned 16dp from the parent end and centred vertically.
                    itemIV.connect(
                        SideSideViewIdMargin(ENDS, parentId, margin),
                        SideSideViewId(VERTICAL, parentId)
                    )
                    applyTo(this@ankoView)
                }
            }
        }
    }

    @Suppress("UnnecessaryVariable", "ComplexCondition")
    override fun OnboardingStage.applyUI(checkListItemState: ChecklistItemState, isLastItem: Boolean) {
        // Only PROCESSING counts as active and only PROCESSED as processed; TO_BE_PROCESSED and
        // any other state are neither.
        val isActive = checkListItemState == ChecklistItemState.PROCESSING
        val isProcessed = checkListItemState == ChecklistItemState.PROCESSED
        val title =
            if (isActive) {
                // Only this branch sets a text appearance; the other branch leaves the title's
                // current appearance as it is.
                TextViewCompat.setTextAppearance(itemTitleTV, R.style.TextAppearance_Zip_Headline)
                R.array.onboarding_checklist_active_item_title.get(this)
            } else {
                R.array.onboarding_checklist_item_title.get(this)
            }
        itemTitleTV.text = title
        // Processed rows show the title in its disabled state.
        itemTitleTV.isEnabled = !isProcessed

        itemCopyTV.text =
            if (isActive) R.array.onboarding_checklist_active_item_copy.get(this)
            else null
        itemCopyTV.visibility = if (isActive) View.VISIBLE else View.GONE

        when (checkListItemState) {
            ChecklistItemState.PROCESSING -> {
                // getIconRes may return null, in which case the image view keeps its current
                // drawable.
                getIconRes()?.let { res -> itemIV.setImageResource(res) }
                itemIV.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    width = itemIV.dip(54)
                    height = itemIV.dip(49)
                    leftMargin = itemIV.dip(13)
                    rightMargin = itemIV.dip(16)
                }
            }
            // The drawable is cleared, and the view is also hidden below because this state is
            // neither active nor processed.
            ChecklistItemState.TO_BE_PROCESSED -> itemIV.setImageDrawable(null)
            else -> {
                itemIV.setImageResource(R.drawable.ic_tick)
                itemIV.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    width = itemIV.dip(24)
                    height = itemIV.dip(24)
                    horizontalMargin = 0
                }
            }
        }

        // Gives the 49dp-high icon 5dp of padding above and below when active, and none otherwise.
        val verticalPadding = if (isActive) itemIV.dip(5) else 0
        itemIV.verticalPadding = verticalPadding
        val imageViewVisibility = if (isActive || isProcessed) {
            View.VISIBLE
        } else View.GONE
        itemIV.visibility = imageViewVisibility

        container.let { root ->
            if (!isActive) {
                root.setMaterialElevation(0f)
                ViewCompat.setBackgroundTintList(root, ColorStateList.valueOf(Color.TRANSPARENT))
            } else {
                root.setMaterialElevation(defaultElevation)
                ViewCompat.setBackgroundTintList(root, defaultBackgroundTint)
            }
            // For example, an active row is 116dp high with 24dp above and below it, while an
            // inactive row is 54dp high with no vertical margin; both get 16dp at each side.
            root.updateLayoutParams<RecyclerView.LayoutParams> {
                this.height = if (isActive) root.dip(116) else root.dip(54)
                this.horizontalMargin = root.dip(16)
                this.verticalMargin = if (isActive) root.dip(24) else 0
                // This runs after verticalMargin, so the last row keeps a 24dp bottom margin even
                // when it is inactive.
                if (isLastItem) bottomMargin = root.dip(24)
            }
        }
    }
}
