/*
 * Orders pairs by the second element's branch distance, nearest first, and a null distance counts
 * as Int.MAX_VALUE so it sorts last. Items that aren't Pairs fail the cast.
 */
package co.syvelix.view.map

import co.syvelix.data.model.service.Merchant
import java.util.Comparator

class MapActivityUpdateMapCardRVSortedBy1<T> : Comparator<T> {

            override fun compare(left: T, right: T): Int {
                return compareValues(
                        (left as Pair<*, Merchant.Branch>).second.distance ?: Int.MAX_VALUE,
                        (right as Pair<*, Merchant.Branch>).second.distance ?: Int.MAX_VALUE
                )
            }

        }
