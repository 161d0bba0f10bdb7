/*
 * Names the three kinds of content the map's bottom sheet can show.
 */
package co.syvelix.view.map

enum class BottomSheetState {
    MERCHANT_DETAIL,
    CLUSTER_ITEM,
    STORES_NEAR_ME
}
