/*
 * Adds no members to ContentModel; CarouselSection and CarouselTile implement it as a marker.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.service.contentful.ContentModel

interface ExploreTile : ContentModel
