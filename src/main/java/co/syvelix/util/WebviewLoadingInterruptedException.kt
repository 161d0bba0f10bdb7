/*
 * Unchecked exception for cancelled WebView URL loading, with a default message.
 */
package co.syvelix.util

class WebviewLoadingInterruptedException(message: String = "WebView url loading is cancelled.") : RuntimeException(message)
