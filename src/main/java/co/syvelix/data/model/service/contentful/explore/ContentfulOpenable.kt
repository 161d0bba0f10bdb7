/*
 * Contract for content that can be opened: a url or deep link, a default open type with an
 * optional override, a title and meta.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.data.model.service.contentful.ContentfulMeta

interface ContentfulOpenable : ContentModel {
    val url: String?
    val deepLink: String?
    val openType: OpenType?
    val defaultOpenType: OpenType
    val overridedOpenType: OpenType?
    val contentTitle: String?
    val meta: ContentfulMeta?
}
