/*
 * Runtime exception for unsupported account types, with a default message that callers may
 * replace.
 */
package co.syvelix.util

class UnsupportedAccountTypeException(message: String = "We are not supporting this account type yet.") :
        RuntimeException(message)
