package co.syvelix.util

/**
 * @param cause the exception that caused token request failure
 */
class ForceLogoutException(cause: Throwable) : IllegalStateException("forced user logout after initial token request", cause)
