/*
 * Supplies the views for a two-level help list: each group is a pair of drawable and string
 * resource IDs, and each child is a string resource ID. getGroupView builds or reuses a row
 * holding a title and an arrow, then hands it to updateGroupView, which binds the icon, the title
 * and the arrow direction. getChildView builds or reuses a TextView and picks a numbered icon by
 * name. updateGroupView is public so callers can rebind a row after toggling it themselves.
 */
package co.syvelix.view.instore.v2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.setMargins
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title5Bold
import co.syvelix.view.common.theme.style
import co.syvelix.view.common.widgets.TextAnnotationSpannableFactory

import com.google.android.material.shape.MaterialShapeDrawable

import kotlin.math.roundToInt

import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.attr
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent

class NewInstoreHelpAdapter(
    private val context: Context,
    private val titleList: List<Pair<Int, Int>>,
    private val dataList: List<List<Int>>
) : BaseExpandableListAdapter() {

    /**
     * Returns a string resource ID; dataList is indexed first by group, then by child, so an index
     * outside either list throws.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Int {
        return dataList[listPosition][expandedListPosition]
    }

    /**
     * The ID is only the position inside its group, so children of different groups share IDs;
     * hasStableIds returns false.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val text = getChild(listPosition, expandedListPosition)
        // Group 0 uses the green set and every other group the dark set; the suffix counts from 1,
        // so group 0 child 1 gives ic_instore_help_green_2 and group 1 child 0 gives
        // ic_instore_help_dark_1.
        val assetName = "ic_instore_help_${if (listPosition == 0) "green" else "dark"}_${expandedListPosition + 1}"
        // getIdentifier returns 0 when no drawable has that name, and passing 0 below leaves the
        // start drawable empty.
        val drawableResId = context.resources.getIdentifier(assetName, "drawable", context.packageName)

        // A recycled view is reused only if it is a TextView; styling, margins and padding are
        // applied only when a new view is built, while icon and text are rebound on every call.
        val textView = (convertView as? TextView) ?: TextView(context).apply {
            style = Body1
            setSpannableFactory(TextAnnotationSpannableFactory(this))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setMargins(
                top = dip(6),
                bottom = dip(6)
            )
            id = R.id.newLookMethodChildTextView
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = dip(12)
        }
        // Sets the start icon and clears any top, end or bottom drawable on the reused view.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawableResId, 0, 0, 0)
        // The Int overload resolves the string resource, and the text goes through the spannable
        // factory set on the view.
        textView.setText(text)
        return textView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return dataList[listPosition].size
    }

    override fun getGroup(listPosition: Int): Pair<Int, Int> {
        return titleList[listPosition]
    }

    override fun getGroupCount(): Int {
        return titleList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // A recycled row is reused untouched, so it must contain the title and arrow views with
        // the IDs that updateGroupView looks up.
        val rl = convertView ?: context.relativeLayout {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Both colours are read from the current theme attributes.
            val backgroundColor = colorAttr(R.attr.colorSurface)
            val onSurfaceColor = colorAttr(R.attr.colorOnSurface)
            // Ripple in the on-surface colour at high-emphasis alpha
            val rippleColor = ColorStateList.valueOf(
                onSurfaceColor.withAlpha(
                    (255 * context.attr(R.attr.alphaEmphasisHigh).float).roundToInt().coerceIn(0, 255)
                )
            )
            // View foreground is only available from API 23, so older versions wrap the background
            // in the ripple instead.
            if (Build.VERSION.SDK_INT >= 23) {
                // The overlay is computed from the row's current elevation.
                val shapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(context, elevation)
                if (backgroundColor != colorAttr(R.attr.colorSurface)) {
                    shapeDrawable.fillColor = ColorStateList.valueOf(backgroundColor)
                }
                background = shapeDrawable
                foreground = RippleDrawable(rippleColor, null, null)
            } else {
                // Keeps any existing background as the ripple content, or falls back to a plain
                // surface-coloured fill.
                background = RippleDrawable(rippleColor, background ?: ColorDrawable(backgroundColor), null)
            }
            topPadding = dip(16)
            bottomPadding = dip(16)
            // The title's icon is not set here; updateGroupView supplies it as the start compound
            // drawable.
            ankoView({ Title5Bold.textViewFactory(it) }, 0) {
                id = R.id.newLookMethodTitleTextView
                compoundDrawablePadding = dip(16)
            }.lparams(wrapContent, wrapContent) {
                alignParentStart()
                gravity = Gravity.CENTER_VERTICAL
            }
            // Arrow on the end side, vertically centred; its image depends on the expanded state.
            imageView {
                id = R.id.newLookMethodTitleImageView
            }.lparams(wrapContent, wrapContent) {
                alignParentEnd()
                centerVertically()
            }
        }

        // Runs for new and recycled rows alike, so bound content always matches listPosition and
        // isExpanded.
        updateGroupView(listPosition, isExpanded, rl)
        return rl
    }

    fun updateGroupView(listPosition: Int, isExpanded: Boolean, view: View) {
        val (icon, title) = getGroup(listPosition)
        val titleTextView = view.findViewById<TextView>(R.id.newLookMethodTitleTextView)
        // The group icon is tinted navy before it is attached.
        val drawable = ContextCompat.getDrawable(context, icon)?.apply {
            setTint(ContextCompat.getColor(context, R.color.zipNavy))
        }

        // Only the start slot is replaced; the other three compound drawables are read back and
        // kept.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
            titleTextView,
            drawable,
            titleTextView.compoundDrawablesRelative[1],
            titleTextView.compoundDrawablesRelative[2],
            titleTextView.compoundDrawablesRelative[3]
        )
        titleTextView.setText(title)

        val iconImageView = view.findViewById<ImageView>(R.id.newLookMethodTitleImageView)
        // The arrow points up while the group is expanded and down while it is collapsed.
        iconImageView.setImageResource(if (isExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down)
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
