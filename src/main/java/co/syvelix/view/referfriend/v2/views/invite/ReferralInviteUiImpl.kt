/*
 * Builds the referral invite screen in code with the Anko DSL: a toolbar at the top, a rounded
 * search field below it, a contacts list in the middle, and a hidden send button with a hidden
 * caption at the bottom. createView assigns each lateinit property from ReferralInviteUi as it
 * creates the matching view. The final applyConstraintSet block positions the views through those
 * properties, so each one must be assigned before that block runs.
 */
package co.syvelix.view.referfriend.v2.views.invite

import android.animation.LayoutTransition
import android.content.ContextWrapper
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import co.syvelix.R
import co.syvelix.util.backgroundColorAttr
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.common.theme.Caption1
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource

class ReferralInviteUiImpl : ReferralInviteUi {

    /**
     * These properties are set only inside createView; reading one before it runs throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var sendInvitesBtn: MaterialButton
    override lateinit var maximumTextLabelTv: TextView
    override lateinit var contactsRv: RecyclerView
    override lateinit var toolbar: MaterialToolbar
    override lateinit var searchBarCL: ConstraintLayout
    override lateinit var searchBarTIL: TextInputLayout
    override lateinit var searchET: TextInputEditText

    override fun createView(ui: AnkoContext<ReferralInviteFragment>): View = with(ui) {
        constraintLayout {
            backgroundColorAttr = android.R.attr.colorBackground
            id = R.id.referralInviteContainer
            fitsSystemWindows = true
            // Animates layout changes among the children, such as the button and caption switching
            // from GONE to VISIBLE.
            layoutTransition = LayoutTransition()
            layoutParams = CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // A width of matchConstraint lets the horizontal constraints to the parent set the
            // toolbar's width.
            toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar) {
                id = R.id.referralInviteToolbar
                title = context.getString(R.string.refer_invites_title)
                elevation = 0f
                visibility = View.VISIBLE
            }.lparams(matchConstraint, wrapContent)
            searchBarCL = constraintLayout {
                id = R.id.referralSearchBarCL
                // Inflates til_search_bar and configures its root as a TextInputLayout.
                include<TextInputLayout>(R.layout.til_search_bar) {
                    id = R.id.referralSearchBar
                    // The !! throws if the vector drawable cannot be created.
                    val icon = VectorDrawableCompat.create(
                        context.resources,
                        R.drawable.ic_explore_search,
                        context.theme
                    )!!
                    // Uses the context directly if it is an AbstractActivity; otherwise it casts
                    // to ContextWrapper and calls unwrap. A context that is neither fails the
                    // cast.
                    val activity = context as? AbstractActivity ?: (context as ContextWrapper).unwrap()
                    // tint the search icon only on dark themes
                    if (activity.attr(R.attr.isLightTheme).data == 0) {
                        icon.setTintList(
                            AppCompatResources.getColorStateList(
                                context,
                                R.color.zipPaleGrey
                            )
                        )
                    }
                    startIconDrawable = icon
                    setStartIconContentDescription(R.string.explore_home_search_hint)

                    // rounded, elevated background for the search field
                    val unfilledBg =
                        MaterialShapeDrawable.createWithElevationOverlay(
                            context,
                            context.dimen(R.dimen.searchBarElevation).toFloat()
                        ).apply {
                            shapeAppearanceModel = ShapeAppearanceModel().apply {
                                // Converts 28dp to pixels by hand; at a density of 2.0 this gives
                                // a 56px radius on every corner.
                                setCornerRadius(28 * context.resources.displayMetrics.density)
                            }
                            // A zero stroke width draws no outline around the field.
                            strokeWidth = 0f
                            fillColor =
                                AppCompatResources.getColorStateList(
                                    context,
                                    R.color.search_box_color
                                )
                        }
                    // Uses the same dimen as the elevation overlay above, so the shadow and the
                    // overlay tint match.
                    elevation =
                        context.dimen(R.dimen.searchBarElevation).toFloat()
                    background = unfilledBg

                    // The cast throws if the inflated layout's edit text is not a
                    // TextInputEditText.
                    searchET = (editText as TextInputEditText).apply {
                        // this@include targets the TextInputLayout's hint color, not the
                        // EditText's.
                        this@include.setHintTextColor(
                            AppCompatResources.getColorStateList(
                                context,
                                R.color.zipAddress
                            )
                        )
                        // Uses a filter-style text field with autocorrect, and the keyboard action
                        // key shows search.
                        inputType = InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_VARIATION_FILTER or
                                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                        // Reserves 42dp of padding on the right side of the text area.
                        rightPadding = dip(42)
                        hint = null
                        ellipsize = TextUtils.TruncateAt.END
                        // The last assignment wins, so the final hint is the literal "Search" and
                        // not a string resource.
                        hint = "Search"
                        // Selecting all text on focus means typing replaces the previous query.
                        setSelectAllOnFocus(true)
                    }
                }.lparams(
                    width = matchConstraint,
                    height = dimen(R.dimen.searchBarDefaultHeight)
                )
                .also {
                    // Stores the field so the constraint blocks and callers of ReferralInviteUi
                    // can reach it.
                    searchBarTIL = it
                }

                // Pins the field to all four sides of this inner layout, so the wrapper's
                // wrap_content height equals the field's fixed height.
                applyConstraintSet {
                    searchBarTIL {
                        connect(
                            ALL of parentId
                        )
                    }
                }
            }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The matchConstraint height lets the list fill the space between the search bar and
            // the send button.
            contactsRv = recyclerView {
                id = R.id.referralContactsRv
                layoutManager = LinearLayoutManager(context)
                // Because the list is not focusable, it cannot take focus from the search field.
                isFocusable = false
                isFocusableInTouchMode = false
                isNestedScrollingEnabled = false
            }.lparams(matchParent, matchConstraint)

            // While the button is GONE, ConstraintLayout collapses it to a point at its constraint
            // position and drops its margins. The list's bottom constraint then reaches the
            // parent's bottom.
            sendInvitesBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.AppTheme) {
                id = R.id.refer_invite
                visibility = View.GONE
                backgroundColorResource = co.syvelix.R.color.zipActiveBlue
            }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The style argument 0 applies no extra style to the caption produced by the Caption1
            // factory.
            maximumTextLabelTv = ankoView({ Caption1.textViewFactory(it) }, 0) {
                id = R.id.referralButtonMaximumTextLabel
                textColorResource = R.color.zipLightGrey
                visibility = View.GONE
            }


            /**
             * Start of Constraint set up
             */
            applyConstraintSet {
                // The toolbar spans the full width and sits flush with the top edge.
                toolbar {
                    connect(
                        HORIZONTAL of parentId,
                        TOPS of parentId
                    )
                }
                // The button has 16dp side margins and sits 32dp above the bottom edge.
                sendInvitesBtn {
                    connect(
                        HORIZONTAL of parentId with dip(16),
                        BOTTOMS of parentId with dip(32)
                    )
                }
                // The caption sits 8dp below the button, inside that 32dp gap, and is aligned to
                // the button's start and end edges.
                maximumTextLabelTv {
                    connect(
                        TOP to BOTTOM of sendInvitesBtn with dip(8),
                        STARTS of sendInvitesBtn,
                        ENDS of sendInvitesBtn
                    )
                }
                // The search bar sits 12dp below the toolbar, with 16dp side insets.
                searchBarCL {
                    connect(
                        HORIZONTAL of parentId with dip(16),
                        TOP to BOTTOM of toolbar with dip(12)
                    )
                }

                searchBarTIL() {
                    connect(
                        ALL of parentId
                    )
                }
                // The list spans the full width, from 12dp below the search bar down to the top of
                // the send button.
                contactsRv {
                    connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of searchBarCL with dip(12),
                        BOTTOM to TOP of sendInvitesBtn
                    )
                }
            }
        }
    }
}
