/*
 * An IllegalStateException with a fixed refresh-token message, optionally wrapping a cause.
 */
package co.syvelix.util

class NotLoggedInException(cause: Throwable? = null) :
    IllegalStateException("attempted to fetch fresh tokens without a refresh token", cause)
