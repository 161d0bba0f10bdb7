/*
 * Base Tap and Zip failure. It always carries the fixed Google Pay message and an optional cause.
 */
package co.syvelix.view.tapandzip

open class TapAndZipGenericException(exception: Exception? = null) :
    RuntimeException("Could not fetch wallet from Google Pay", exception)
