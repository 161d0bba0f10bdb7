/*
 * Adds no members to AbstractExploreItemViewHolder; both the target and carousel holders extend
 * it.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View
import co.syvelix.view.shop.home.explore.AbstractExploreItemViewHolder

abstract class ContentItemViewHolder(
    itemView: View
) : AbstractExploreItemViewHolder(
    itemView
)
