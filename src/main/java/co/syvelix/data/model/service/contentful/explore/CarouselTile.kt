/*
 * Sealed base for the tiles that carouselsOf builds, so its subclasses form a closed set that a
 * when can match exhaustively. Each subclass supplies its id, order, link, open types, image,
 * title and background colour from its own entry.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.service.contentful.ContentfulMeta

/**
 * Tiles never carry a deep link or meta, and are always version-enabled.
 */
sealed class CarouselTile : ContentfulOpenable, ExploreTile {
    override val deepLink: String? = null
    override val meta: ContentfulMeta? = null
    override val versionEnabled: Boolean = true
    abstract override val id: String
    abstract override val internalName: String?
    abstract override val url: String?
    abstract override val openType: OpenType
    abstract override val order: Int
    abstract override val defaultOpenType: OpenType
    abstract val imageURL: String?
    abstract val title: String
    abstract val backgroundColor: String?
}
