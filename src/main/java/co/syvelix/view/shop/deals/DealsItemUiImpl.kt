/*
 * Builds one deals card row for a RecyclerView in code with Anko's DSL: a vertical
 * ConstraintLayout holding a title, a two-line subtitle, a padded code box with a copy button
 * placed over its end, an end date and greyed two-line terms text. The constructor builds the
 * views at once and keeps each in a lateinit property, so the interface's views exist as soon as
 * the object does. Callers then read these properties to fill in data. Constraints are applied
 * last, after every view has been created and assigned.
 */
package co.syvelix.view.shop.deals

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Bold
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor

/**
 * The AnkoContext is used only during construction to inflate the views into its owner.
 */
class DealsItemUiImpl(ui: AnkoContext<ViewGroup>): DealsItemUi {
    /**
     * Each lateinit view below is assigned inside createView, which init runs, so all are set
     * before the constructor returns.
     */
    override lateinit var container: ConstraintLayout
    override lateinit var titleTv: TextView
    override lateinit var subtitleTv: TextView
    override lateinit var codeCopyBtn: MaterialButton
    override lateinit var codeTv: TextView
    override lateinit var endDateTv: TextView
    override lateinit var termsAndConditionsTv: TextView

    init {
        // Calling createView again would build a new tree and point every property at the new
        // views.
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View =
        with(ui) {
            constraintLayout {
                id = R.id.dealsItemContainer
                container = this
                // RecyclerView.LayoutParams are used because this root becomes the item view; it
                // spans the list's width and wraps its height.
                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
                // The !! throws at build time if the drawable cannot be resolved.
                background = AppCompatResources.getDrawable(context, R.drawable.deals_card_bg)!!
                // No view is constrained to the bottom, so this padding is the only space below
                // the terms text.
                bottomPadding = dip(16)

                titleTv = ankoView(Body1Bold::textViewFactory, theme = 0) {
                    id = R.id.dealsTitleItemTv
                }

                subtitleTv = ankoView(Body1::textViewFactory, theme = 0) {
                    id = R.id.dealsSubTitleItemTv
                    gravity = Gravity.START
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 2
                }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT)

                codeTv = ankoView(Body1::textViewFactory, theme = 0) {
                    id = R.id.dealsReferralCodeTv
                    background = AppCompatResources.getDrawable(context, R.drawable.deals_card_code_bg)!!
                    val padding = dip(16)
                    // The 16 dp padding on all sides keeps the code text inset inside its own
                    // background.
                    setPadding(padding, padding, padding, padding)
                }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT)

                codeCopyBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_DealsCardCopy) {
                    text = "Copy"
                    id = R.id.dealsCopyBtnTv
                }

                endDateTv = ankoView(Body1Bold::textViewFactory, theme = 0) {
                    id = R.id.dealsEndDateTv
                    gravity = Gravity.START
                }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT)

                termsAndConditionsTv = ankoView(Body2::textViewFactory, theme = 0) {
                    id = R.id.dealsTermsAndConditionsTv
                    gravity = Gravity.START
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 2
                    textColor = ContextCompat.getColor(context, R.color.zipGreyMedium)
                }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT)

                // Stack the views vertically; the copy button sits at the end of the code view
                applyConstraintSet {
                    // Only the top and start are constrained, so the title wraps its width rather
                    // than stretching like the views below.
                    titleTv.connect(
                        TOPS of parentId with dip(16),
                        STARTS of parentId with dip(16)
                    )
                    subtitleTv.connect(
                        TOP to BOTTOM of titleTv with dip(4),
                        HORIZONTAL of parentId with dip(16)
                    )
                    codeTv.connect(
                        TOP to BOTTOM of subtitleTv with dip(16),
                        HORIZONTAL of parentId with dip(16)
                    )
                    // The button shares codeTv's end edge and is centred on it vertically, so it
                    // sits inside the code box at its end.
                    codeCopyBtn.connect(
                        ENDS of codeTv,
                        VERTICAL of codeTv
                    )
                    endDateTv.connect(
                        TOP to BOTTOM of codeTv with dip(16),
                        HORIZONTAL of parentId with dip(16)
                    )
                    // This is the last view in the stack.
                    termsAndConditionsTv.connect(
                        TOP to BOTTOM of endDateTv with dip(16),
                        HORIZONTAL of parentId with dip(16)
                    )
                }
            }
    }
}
