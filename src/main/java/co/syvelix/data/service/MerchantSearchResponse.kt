package co.syvelix.data.service

/**
 * Holds one search response: q, total, size, page and its docs.
 */
data class MerchantSearchResponse(
    val q: String,
    val total: Int,
    val size: Int,
    val page: Int,
    val docs: MerchantDocsData,
)
