/*
 * Each constant pairs a string resource id holding a URL with a fixed label passed on as its
 * tracking name.
 */
package co.syvelix.data.model.pojo.settings

import co.syvelix.R

enum class ZendeskEvent(val urlRes: Int, val trackingName: String) {
  HELP_CENTER(R.string.zip_zendesk_url_helper_center, "Help Centre"),
  PAYMENT_AND_SCHEDULE(R.string.zip_zendesk_url_payments_and_schedule, "Payments & Schedule"),
  RETURN_PURCHASE(R.string.zip_zendesk_url_refund, "Returning a purchase")
}
