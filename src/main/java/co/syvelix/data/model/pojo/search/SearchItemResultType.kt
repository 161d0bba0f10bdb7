/*
 * Categories a SearchItemResult can carry, which Moshi writes by constant name.
 */
package co.syvelix.data.model.pojo.search

enum class SearchItemResultType {
    EXACT,
    HISTORICAL,
    ZIP_MERCHANT,
    NON_ZIP,
    GIFTCARDS,
    GOOGLE
}
