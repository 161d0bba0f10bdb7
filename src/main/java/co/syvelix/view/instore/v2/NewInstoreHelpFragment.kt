/*
 * Shows the in-store help screen, whose views come from NewInstoreHelpUIImpl through the interface
 * getters. Each onStart wires the dismiss button to a back press and builds two collapsible help
 * sections. The sections are made by calling the adapter's view methods directly and adding the
 * results to newLookLayout, and the fragment toggles each group's children itself. Every added
 * view is recorded so that the next onStart can remove it before rebuilding.
 */
package co.syvelix.view.instore.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.syvelix.R
import co.syvelix.util.setMargins
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.widgets.DividerView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

class NewInstoreHelpFragment : AbstractFragment(), NewInstoreHelpUI<NewInstoreHelpFragment> {

    /**
     * Every interface property below simply forwards to this delegate.
     */
    private val uiDelegate = NewInstoreHelpUIImpl()

    /**
     * Holds the views added in onStart, so that a later onStart removes them instead of adding
     * duplicate sections.
     */
    private val addedHelpViews = mutableListOf<View>()

    override fun createView(ui: AnkoContext<NewInstoreHelpFragment>): View {
        return uiDelegate.createView(ui)
    }

    override val dismissText: TextView
        get() = uiDelegate.dismissText

    override val phoneIv: ImageView
        get() = uiDelegate.phoneIv

    override val newLookTitle: TextView
        get() = uiDelegate.newLookTitle

    override val newLookDescText: TextView
        get() = uiDelegate.newLookDescText

    override val newLookLayout: LinearLayout
        get() = uiDelegate.newLookLayout

    override val newLookExpListView: ExpandableListView
        get() = uiDelegate.newLookExpListView

    override val shouldHideBottomBar: Boolean
        get() = true

    companion object {
        fun newInstance(): NewInstoreHelpFragment {
            return NewInstoreHelpFragment()
        }
    }

    override val trackingPageName: String
        get() = "instore_help"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(
            AnkoContext.create(
                requireContext(),
                this
            )
        )
    }

    override fun onStart() {
        super.onStart()

        // The cast throws if the host activity is not an AbstractActivity.
        lifecycleSubscribe(dismissText.throttleClicks()) { (requireActivity() as AbstractActivity).onBackPressed() }

        // The group order here must match the order of dataList, since both are read by the same
        // index.
        val imageAndTextList = listOf(
            R.drawable.ic_instore_code_help to R.string.new_look_help_code_title,
            R.drawable.ic_qr_code to R.string.new_look_help_qr_title
        )

        val dataList = listOf(
            listOf(R.string.new_look_help_code, R.string.new_look_help_code_1, R.string.new_look_help_code_2),
            listOf(R.string.new_look_help_qr, R.string.new_look_help_qr_1, R.string.new_look_help_qr_2),
        )
        val listViewAdapter = NewInstoreHelpAdapter(requireContext(), imageAndTextList, dataList)

        // Removing the previous views first keeps the layout holding exactly one copy of each
        // section.
        addedHelpViews.forEach { newLookLayout.removeView(it) }
        addedHelpViews.clear()
        imageAndTextList.forEachIndexed { index, _ ->
            var isExpanded = false
            val parentView = listViewAdapter.getGroupView(index, false, null, newLookLayout)
            val childViews = dataList[index].mapIndexed { idx, _ -> listViewAdapter.getChildView(index, idx, isExpanded, null, newLookLayout) }// We handle the visibility of the children and the arrow icon ourselves in the click listener.
            childViews.forEach { it.visibility = if (isExpanded) View.VISIBLE else View.GONE }
            // A click flips the flag, shows or hides that group's children and turns its arrow,
            // leaving the other groups unchanged.
            lifecycleSubscribe(parentView.throttleClicks()) {
                isExpanded = !isExpanded
                childViews.forEach { it.visibility = if (isExpanded) View.VISIBLE else View.GONE }
                listViewAdapter.updateGroupView(index, isExpanded, parentView)
            }

            newLookLayout.addView(parentView)
            addedHelpViews.add(parentView)
            childViews.forEach { newLookLayout.addView(it) }
            addedHelpViews.addAll(childViews)

            // Dividers go only between groups: with two groups, one divider follows index 0 and
            // none follows the last.
            if (index < imageAndTextList.size - 1) {
                // The divider is recorded too, so it is removed along with the rows on the next
                // rebuild.
                newLookLayout.addView(DividerView(requireContext()).also { addedHelpViews.add(it) }.apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(1))
                    setMargins(
                        top = dip(8),
                        bottom = dip(8)
                    )
                })
            }
        }
    }
}
