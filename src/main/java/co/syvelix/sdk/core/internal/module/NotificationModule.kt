/*
 * Shares one conflated broadcast channel of key and payload pairs, keyed here by the
 * challenge-required and challenge-completed names. Because it is conflated, a new subscription
 * first gets the latest pair sent, if any, so a listener can see a notification sent before it
 * subscribed.
 */
package co.syvelix.sdk.core.internal.module

import kotlinx.coroutines.channels.ConflatedBroadcastChannel

internal const val NOTIFICATION_CHALLENGE_REQUIRED = "notification_challenge_required"
internal const val NOTIFICATION_CHALLENGE_COMPLETED = "notification_challenge_completed"

internal val notificationChannel = ConflatedBroadcastChannel<Pair<String, Any?>>()

internal suspend fun <T> ConflatedBroadcastChannel<Pair<String, Any?>>.subscribeNotifications(
    notificationKey: String,
    notificationHandler: (T) -> Unit,
) {
    val channel = openSubscription()
    // Runs until the calling coroutine is cancelled, or until the channel closes and receive
    // throws.
    while (true) {
        val message = channel.receive()
        if (message.first == notificationKey) {
            notificationHandler(message.second as T)
        }
    }
}

internal suspend fun <T> ConflatedBroadcastChannel<Pair<String, Any?>>.receiveNotification(
    notificationKey: String,
    notificationHandler: (T) -> Unit,
) {
    val channel = openSubscription()
    while (true) {
        val message = channel.receive()
        if (message.first == notificationKey) {
            notificationHandler(message.second as T)
            // Stops after the first matching message; any messages with other keys that arrived
            // before it are dropped.
            break
        }
    }
}
