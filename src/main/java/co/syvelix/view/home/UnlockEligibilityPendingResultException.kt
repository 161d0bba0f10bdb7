/*
 * A single shared exception object with no message or cause.
 */
package co.syvelix.view.home

object UnlockEligibilityPendingResultException : Exception()
