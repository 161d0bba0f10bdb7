/*
 * Combines a content list with a remote-preferences result by returning the list unchanged, so the
 * result is only waited for and never read.
 */
package co.syvelix.view.shop.home

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.RemotePreferences
import co.syvelix.data.model.service.contentful.ContentModel
import io.reactivex.functions.BiFunction

private object ContentPassThroughCombiner : BiFunction<List<ContentModel>, ApiResult<RemotePreferences>, List<ContentModel>> {

  override fun apply(content: List<ContentModel>, result: ApiResult<RemotePreferences>) = content
}
