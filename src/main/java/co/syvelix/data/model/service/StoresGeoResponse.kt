/*
 * Pairs merchants with category icons in one geographic stores response.
 */
package co.syvelix.data.model.service

data class StoresGeoResponse(
    val merchants: List<Merchant>,
    val categoryIcons: List<CategoryIcon>
)
