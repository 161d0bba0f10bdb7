package co.syvelix.data.model.service.braze

/**
 * Represents the response fetch from
 * the Braze API when updating the subscription status of the
 * current user for a return subscription group identifier.
 *
 * @property message The response message.
 */
data class BrazeSubscriptionStatusUpdateResponse(val message: String)
