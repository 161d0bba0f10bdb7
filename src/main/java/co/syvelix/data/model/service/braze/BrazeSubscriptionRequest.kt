package co.syvelix.data.model.service.braze

import co.syvelix.R
import co.syvelix.ZipApp

import com.squareup.moshi.Json

/**
 * Request body for updating the subscription status for a user
 *
 */
data class BrazeSubscriptionRequest(
    @field:Json(name = "subscription_group_id")
    val subscriptionGroup: String,
    @field:Json(name = "external_id")
    val customerId: String,
    @field:Json(name = "subscription_state")
    val subscriptionState: String,
    @field:Json(name = "api_key")
    val apiKey: String = ZipApp.context.getString(R.string.braze_group_subscription_api_key)
)
