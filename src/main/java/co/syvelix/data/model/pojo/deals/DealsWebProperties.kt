/*
 * Shared fallback instance holding fixed short and full deals titles.
 */
package co.syvelix.data.model.pojo.deals

val defaultDealsMessagingModel = DealsMessagingModel("Multiple offers", "View all deals")
