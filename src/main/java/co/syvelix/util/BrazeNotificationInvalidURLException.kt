/*
 * An IllegalArgumentException whose message carries the rejected URL from a Braze push
 * notification.
 */
package co.syvelix.util

class BrazeNotificationInvalidURLException(invalidURL: String) : IllegalArgumentException("Invalid URL in Braze push notification: $invalidURL")
