// Stands in for Firebase Realtime Database's com.google.firebase.database.DataSnapshot: a value read
// from the local JSON file (maps, lists, String, Long, Double, Boolean or null).
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, private val data: Any?) {

    /** The raw value. */
    val value: Any?
        get() = data

    fun <T> getValue(valueType: Class<T>): T? {
        val v = data ?: return null
        @Suppress("UNCHECKED_CAST")
        return when {
            valueType.isInstance(v) -> v as T
            v is Number && valueType == Long::class.javaObjectType -> v.toLong() as T
            v is Number && valueType == Int::class.javaObjectType -> v.toInt() as T
            v is Number && valueType == Double::class.javaObjectType -> v.toDouble() as T
            v is Number && valueType == Float::class.javaObjectType -> v.toFloat() as T
            else -> throw DatabaseException("Failed to convert value of type ${v.javaClass.name} to ${valueType.name}")
        }
    }

    /** The value as the indicator's type; maps and lists are handed out as read, unchecked. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(typeIndicator: GenericTypeIndicator<T>): T? = data as T?
}
