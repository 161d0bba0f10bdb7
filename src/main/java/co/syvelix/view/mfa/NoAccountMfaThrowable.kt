/*
 * Error that verifyAnyAccount raises when there are no visible accounts to check.
 */
package co.syvelix.view.mfa

class NoAccountMfaThrowable : Throwable()
