/*
 * Builds a subscription request from a group, a customer id and a flag, where true maps to
 * "subscribed" and false to "unsubscribed". It starts the call at once, and the returned
 * Disposable lets the caller cancel it.
 */
@file:JvmName("BrazeApiKt")

package co.syvelix.data.service

import co.syvelix.data.model.service.braze.BrazeSubscriptionGroup
import co.syvelix.data.model.service.braze.BrazeSubscriptionRequest
import io.reactivex.disposables.Disposable

fun BrazeApi.updateUserSubscriptionStatus(
    subscriptionGroup: BrazeSubscriptionGroup,
    customerId: String,
    status: Boolean
): Disposable {
    val request = BrazeSubscriptionRequest(
        subscriptionGroup = subscriptionGroup.subscriptionGroupId,
        customerId = customerId,
        subscriptionState = if (status) "subscribed" else "unsubscribed"
    )
    return updateUserSubscriptionStatus(request).subscribe()
}
