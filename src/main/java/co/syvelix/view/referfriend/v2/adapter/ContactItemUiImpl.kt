/*
 * Builds one contact row for a RecyclerView in code and switches it between selection and invite
 * states. The constructor calls createView at once, which fills every lateinit view field. Inside
 * a fixed-height outer layout sits a content layout holding a letter or tick icon over a backing
 * image, the name and sub-label text, an "Invited" label and two buttons. The state setters only
 * change alpha, the outer enabled flag and the visibility of the status views, and each touches a
 * different subset of these. As a result, what a recycled row shows depends on the order of calls,
 * and only setDefault resets all of them.
 */
package co.syvelix.view.referfriend.v2.adapter

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.setIconResource
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import kotlin.math.roundToInt
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.withAlpha

@Suppress("VariableNaming", "LongMethod")
class ContactItemUiImpl(ui: AnkoContext<ViewGroup>) : ContactItemUi {

    /**
     * Outer root; the state setters toggle its isEnabled, which decides whether the clickable row
     * reacts.
     */
    override lateinit var container: ConstraintLayout
    /**
     * Inner layout whose alpha the state setters lower to 0.5 to fade the row, while the status
     * views inside it fade with it.
     */
    override lateinit var contentContainer: ConstraintLayout

    override lateinit var labelTv: TextView
    override lateinit var subLabelTv: TextView
    /**
     * Shows the first letter of the name and is stacked over contactListIconIv; it is hidden while
     * the row is selected.
     */
    lateinit var iconLetterIv: TextView
    lateinit var iconSelectedIv: ImageView

    lateinit var contactListIconIv: ImageView
    override lateinit var invitedLabelTv: TextView
    override lateinit var inviteAgainBtn: MaterialButton
    override lateinit var inviteNotSentBtn: MaterialButton
    /**
     * Runs createView before any setter can be called, so reading a lateinit field never throws
     * UninitializedPropertyAccessException.
     */
    init {
        createView(ui)
    }

    /**
     * An empty name returns early and leaves the previous label and letter in place; for "anna"
     * the label is "anna" and the letter is "A".
     */
    override fun setContactName(name: String) {
        if (name.isNotEmpty()) {
            labelTv.text = name
            iconLetterIv.text = name[0].uppercaseChar().toString()
        }
    }

    /**
     * Both the tick and the backing image are tinted with the same color resolved from
     * selectionColorRes; unselecting clears only the backing image's tint, because the tick is
     * hidden then.
     */
    override fun setSelected(isSelected: Boolean, selectionColorRes: Int) {
        if (isSelected) {
            contactListIconIv.imageResource = R.drawable.ic_contact_list_icon_selected
            iconLetterIv.visibility = View.GONE
            iconSelectedIv.visibility = View.VISIBLE

            val selectedIconTint = ColorStateList.valueOf(
                ContextCompat.getColor(iconSelectedIv.context, selectionColorRes)
            )
            ImageViewCompat.setImageTintList(iconSelectedIv, selectedIconTint)

            val strokeTint = ColorStateList.valueOf(
                ContextCompat.getColor(contactListIconIv.context, selectionColorRes)
            )
            ImageViewCompat.setImageTintList(contactListIconIv, strokeTint)
        } else {
            contactListIconIv.imageResource = R.drawable.ic_contact_list_icon_backing
            iconLetterIv.visibility = View.VISIBLE
            iconSelectedIv.visibility = View.GONE
            contactListIconIv.imageTintList = null
        }
    }

    /**
     * Leaves both buttons' visibility as it was, so a call to setDefault first is what hides them.
     */
    override fun setInvited() {
        contentContainer.alpha = 0.5f
        container.isEnabled = false
        invitedLabelTv.visibility = View.VISIBLE
    }

    override fun setDefault() {
        contentContainer.alpha = 1.0f
        container.isEnabled = true
        invitedLabelTv.visibility = View.GONE
        inviteNotSentBtn.visibility = View.GONE
        inviteAgainBtn.visibility = View.GONE
    }

    /**
     * Fades and disables the row without changing the visibility of the invited label or the
     * buttons.
     */
    override fun setDisabled() {
        contentContainer.alpha = 0.5f
        container.isEnabled = false
    }

    /**
     * Shows the error-icon button and blocks clicks on the row.
     */
    override fun setInviteNotSent() {
        contentContainer.alpha = 0.5f
        inviteNotSentBtn.visibility = View.VISIBLE
        container.isEnabled = false
    }

    /**
     * Keeps the faded look but hides the error button and enables the row again, so it can still
     * be tapped.
     */
    override fun setInvitedNotSentContacts() {
        contentContainer.alpha = 0.5f
        inviteNotSentBtn.visibility = View.GONE
        container.isEnabled = true
    }

    /**
     * Returns the outer layout; the field assignments inside each builder block are what the
     * setters later rely on.
     */
    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {
            id = R.id.searchItemResultContainer
            container = this
            isClickable = true
            clipToOutline = true
            elevation = 0f

            // The row height is fixed at 72dp, and the width fills the RecyclerView.
            layoutParams = RecyclerView.LayoutParams(
                matchParent,
                context.dip(72)
            )

            constraintLayout {
                contentContainer = this
                id = R.id.referralContentContainer

                // Children added later draw above earlier ones, so the letter and tick views added
                // after this image appear on top of it.
                contactListIconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.referralContactListItemIv
                    imageResource = R.drawable.ic_contact_list_icon_backing
                }

                subLabelTv = ankoView({ Body1.textViewFactory(it) }, 0) {
                    id = R.id.contactsSublabelTv
                    singleLine = true
                    gravity = Gravity.START
                    ellipsize = TextUtils.TruncateAt.END
                    textColor = ContextCompat.getColor(context, R.color.zipGreyMedium)
                    setPadding(0, 0, 0, 0)
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

                labelTv = ankoView({ Body1Medium.textViewFactory(it) }, 0) {
                    id = R.id.contactsLabelTv
                    singleLine = true
                    gravity = Gravity.START
                    ellipsize = TextUtils.TruncateAt.END
                    setPadding(0, 0, 0, 0)
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

                // Both sizes are matchConstraint, so the letter is bounded by the icon image it is
                // constrained to, with its text centered inside.
                iconLetterIv = ankoView({ Headline.textViewFactory(it) }, 0) {
                    id = R.id.contactListIconLetter
                    maxLines = 1
                    textColor = ContextCompat.getColor(context, R.color.zipGreyMedium)
                    gravity = Gravity.CENTER
                }.lparams(matchConstraint, matchConstraint)

                iconSelectedIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.contactListSelectedIcon
                    visibility = View.GONE
                    imageResource = R.drawable.ic_contact_item_selected_tick
                }

                invitedLabelTv = ankoView({ Body1.textViewFactory(it) }, 0) {
                    id = R.id.contactListInvitedLabel
                    visibility = View.GONE
                    text = "Invited"
                }

                inviteAgainBtn = ankoView(
                    AnkoMaterialComponents.MATERIAL_BUTTON,
                    R.style.WidgetOverlay_Zip_Button_Text_InStoreDialog
                ) {
                    id = R.id.contactListInvitedButton
                    text = context.getString(R.string.referral_invited_status_invite_again_button)
                    visibility = View.GONE
                    textSize = 15F
                }

                inviteNotSentBtn = ankoView(
                    AnkoMaterialComponents.MATERIAL_BUTTON,
                    R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton
                ) {
                    id = R.id.contactListFakeMaterialButton
                    visibility = View.GONE
                    iconTint = AppCompatResources.getColorStateList(context, R.color.zipLightGrey)
                    iconSize = context.dip(24)
                    setIconResource(R.drawable.ic_error_icon)
                }.lparams(context.dip(32), context.dip(32))

                val backgroundColor = colorAttr(R.attr.colorSurface)
                val foregroundColor = colorAttr(R.attr.colorOnSurface)
                // Turns the attribute's fraction into an 8-bit alpha, so 0.87 gives 221.85,
                // rounded to 222; coerceIn keeps an out-of-range attribute value within 0..255.
                val foregroundAlpha = (
                    255 * context.attr(R.attr.alphaEmphasisHigh).float
                    )
                    .roundToInt()
                    .coerceIn(0, 255)

                // Use the 'alphaEmphasisHigh' alpha as the alpha of the ripple.
                val foregroundColorAlpha = foregroundColor.withAlpha(foregroundAlpha)
                val rippleColor = ColorStateList.valueOf(foregroundColorAlpha)

                // Reads the inner layout's own elevation, which is passed to the elevation-overlay
                // background.
                val elevation = this.elevation
                // View.setForeground on a non-FrameLayout view needs API 23, so older versions
                // instead wrap the background in the ripple.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val surfaceBackground =
                        MaterialShapeDrawable.createWithElevationOverlay(context, elevation)
                    if (backgroundColor != colorAttr(R.attr.colorSurface)) {
                        surfaceBackground.fillColor = ColorStateList.valueOf(backgroundColor)
                    }
                    background = surfaceBackground

                    // Use a null mask for the ripple
                    foreground = RippleDrawable(rippleColor, null, null)
                } else {
                    // Use a null mask for the ripple
                    val baseBackgroundDrawable = background ?: ColorDrawable(backgroundColor)
                    background = RippleDrawable(rippleColor, baseBackgroundDrawable, null)
                }

                // All placement is set here because the child builders give only sizes and no
                // positions.
                applyConstraintSet {
                    contactListIconIv {
                        connect(
                            STARTS of parentId margin context.dip(16),
                            VERTICAL of parentId
                        )
                    }

                    // The letter covers the same bounds as the icon image, so it lies centered on
                    // it.
                    iconLetterIv {
                        connect(ALL of contactListIconIv)
                    }

                    // The tick uses the same bounds as the letter, so switching between them with
                    // setSelected keeps the icon the same size.
                    iconSelectedIv {
                        connect(ALL of contactListIconIv)
                    }

                    val views = arrayOf(labelTv, subLabelTv)
                    // The packed chain between the parent's top and bottom centers the name and
                    // sub-label vertically as one block.
                    chain(
                        views.map { it.id }.toIntArray(),
                        TOP of parentId,
                        BOTTOM of parentId,
                        CHAIN_PACKED,
                        null
                    )

                    // Both texts start 16dp after the icon and end 16dp before the parent's end;
                    // with matchConstraint width they fill that span and ellipsize when too long.
                    views.forEach { view ->
                        view.connect(
                            START to END of contactListIconIv margin view.context.dip(16),
                            ENDS of parentId margin view.context.dip(16)
                        )
                    }

                    // The label and inviteAgainBtn share the same end and top anchors, so both
                    // would overlap if shown together.
                    invitedLabelTv {
                        connect(
                            ENDS of parentId margin context.dip(16),
                            TOPS of labelTv
                        )
                    }

                    inviteAgainBtn {
                        connect(
                            ENDS of parentId margin context.dip(16),
                            TOPS of labelTv
                        )
                    }

                    // Centered vertically at the row's end, unlike the label and inviteAgainBtn,
                    // which align with the name's top.
                    inviteNotSentBtn {
                        connect(
                            ENDS of parentId margin context.dip(16),
                            VERTICAL of parentId
                        )
                    }
                }
            }.lparams(matchParent, matchParent)
        }
    }
}
