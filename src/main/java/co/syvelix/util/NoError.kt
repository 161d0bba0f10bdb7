/*
 * A single shared Throwable instance with no message or cause.
 */
package co.syvelix.util

object NoError : Throwable()
