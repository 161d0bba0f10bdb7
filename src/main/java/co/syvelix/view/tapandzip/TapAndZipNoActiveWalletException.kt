/*
 * No active wallet failure, created with the base message and no cause.
 */
package co.syvelix.view.tapandzip

class TapAndZipNoActiveWalletException : TapAndZipGenericException()
