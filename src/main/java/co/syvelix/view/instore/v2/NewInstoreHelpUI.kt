/*
 * Declares the views the help fragment exposes, such as the dismiss text, titles and the layout
 * that holds the sections, as an Anko component for NewInstoreHelpFragment.
 */
package co.syvelix.view.instore.v2

import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.syvelix.view.base.AbstractFragment

import org.jetbrains.anko.AnkoComponent

interface NewInstoreHelpUI<T : AbstractFragment> : AnkoComponent<NewInstoreHelpFragment> {

    val dismissText: TextView

    val phoneIv: ImageView

    val newLookTitle: TextView

    val newLookDescText: TextView

    val newLookLayout: LinearLayout

    val newLookExpListView: ExpandableListView

}
