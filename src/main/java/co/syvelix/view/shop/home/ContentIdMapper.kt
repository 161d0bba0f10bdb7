/*
 * Maps each ContentModel to its id, for use as an Rx mapping step.
 */
package co.syvelix.view.shop.home

import co.syvelix.data.model.service.contentful.ContentModel
import io.reactivex.functions.Function

internal object ContentIdMapper : Function<ContentModel, String> {

  override fun apply(it: ContentModel) = it.id
}
