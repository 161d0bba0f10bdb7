/*
 * Orders items by ascending DiscoveryTile order, and any argument that is not a DiscoveryTile
 * throws ClassCastException.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.contentful.discovery.DiscoveryTile

class TileOrderComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DiscoveryTile).order, (o2 as DiscoveryTile).order)
    }
}
