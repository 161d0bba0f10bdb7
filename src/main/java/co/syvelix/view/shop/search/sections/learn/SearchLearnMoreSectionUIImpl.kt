/*
 * Builds a rounded card to sit as a RecyclerView row, with a small close button at the top end and
 * a badge, a centered title, a body and a "learn more" text stacked down the middle. Anko creates
 * the views inside a ConstraintLayout, then one constraint set positions them all and is applied
 * back to that container. The container, close button and learn-more text are exposed as lateinit
 * properties so callers can attach click handling once construction has run createView.
 */
package co.syvelix.view.shop.search.sections.learn

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.util.iconResource
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Subheading1
import co.syvelix.view.common.theme.Title5Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor

class SearchLearnMoreSectionUIImpl(ui: AnkoContext<ViewGroup>) : SearchLearnMoreSectionUI {

    override lateinit var container: ConstraintLayout
    override lateinit var closeButton: MaterialButton
    override lateinit var learnMoreTV: TextView

    /**
     * Running createView here means the lateinit properties are assigned before any caller can
     * reach them.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {
            id = R.id.searchLearnMoreSectionContainer
            container = this
            // RecyclerView.LayoutParams are used because the card is a list item, with a 16dp
            // margin on every side.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent).apply {
                margin = dip(16)
            }
            // The !! makes construction throw if the card background drawable cannot be resolved.
            background = AppCompatResources.getDrawable(context, R.drawable.virtual_card_zip_tip_container)!!
            closeButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton) {
                id = R.id.bubbleCloseButton
                iconTint = AppCompatResources.getColorStateList(context, R.color.close_button_grey)
                iconResource = R.drawable.ic_bubble_close
            }.lparams(width = dip(16), height = dip(16))
            val badgeText = context.getString(R.string.search_section_learn_more_badge_text)
            val badgeTV = ankoView(Subheading1::textViewFactory, 0) {
                id = R.id.searchLearnMoreSectionBadge
                textColor = ContextCompat.getColor(context, R.color.zipActiveBlue)
                text = badgeText
            }
            val titleTV = ankoView(Title5Bold::textViewFactory, 0) {
                id = R.id.searchLearnMoreSectionTitle
                textColor = ContextCompat.getColor(context, R.color.zipNavy)
                gravity = Gravity.CENTER
                setText(R.string.search_section_learn_more_title)
            }
            val bodyTV = ankoView(HeadlineRegular::textViewFactory, 0) {
                id = R.id.searchLearnMoreSectionBody
                gravity = Gravity.CENTER
                setText(R.string.search_section_learn_more_body)
            }.lparams(width = matchConstraint, height = wrapContent)
            val learnMoreTVStr = ankoView(Headline::textViewFactory, 0) {
                id = R.id.searchLearnMoreSectionLearnMore
                gravity = Gravity.CENTER
                setText(R.string.learn_more)
            }
            learnMoreTV = learnMoreTVStr

            // Cloning first copies the sizes set through lparams, so the connect calls only add
            // constraints, and applyTo must follow the last of them.
            _ConstraintSet().apply {
                clone(container)
                listOf(badgeTV, titleTV, bodyTV, learnMoreTV).forEach {
                    it.connect(HORIZONTAL of parentId with dip(32))
                }
                closeButton.connect(
                    TOPS of parentId with dip(16),
                    ENDS of parentId with dip(16)
                )
                badgeTV.connect(TOPS of parentId with dip(20))
                titleTV.connect(TOP to BOTTOM of badgeTV with dip(20))
                bodyTV.connect(TOP to BOTTOM of titleTV with dip(8))
                // Tying the learn-more text to both the body and the parent bottom closes the
                // vertical chain, so the wrap-content card height comes to 20dp, plus the badge,
                // 20dp, the title, 8dp, the body, 24dp, the learn-more text and a final 16dp.
                learnMoreTV.connect(
                    TOP to BOTTOM of bodyTV with dip(24),
                    BOTTOMS of parentId with dip(16)
                )
                applyTo(container)
            }
        }
    }
}
