/*
 * Runtime exception whose message includes the unexpected value when a non-null one is given.
 */
package co.syvelix.util

class UnexpectedTypeException(invalidType: Any? = null) :
        RuntimeException(if (invalidType != null) "Unexpected type $invalidType" else "Unexpected type")
