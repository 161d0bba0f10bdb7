/*
 * Holds the text of one deal card; only title is required.
 */
package co.syvelix.view.shop.deals

data class DealsCardModel(
    val title: String,
    val subtitle: String? = null,
    val code: String? = null,
    val date: String? = null,
    val termsAndConditions: String? = null
)
