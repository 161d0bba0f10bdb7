/*
 * Invalid token state failure, with the base message and an optional cause.
 */
package co.syvelix.view.tapandzip

class TapAndZipInvalidTokenStateException(exception: Exception? = null) :
    TapAndZipGenericException(exception)
