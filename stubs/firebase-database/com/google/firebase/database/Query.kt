// Stands in for Firebase Realtime Database's com.google.firebase.database.Query (see FirebaseDatabase.kt).
package com.google.firebase.database

open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: List<String>,
    private val limitFirst: Int?
) {
    /** The location this query reads, without the limit. */
    open val ref: DatabaseReference
        get() = DatabaseReference(database, path)

    fun limitToFirst(limit: Int): Query = Query(database, path, limit)

    /** Reads the value once and hands it to [listener] on the main thread. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.addSingleEvent(this, listener)

    fun removeEventListener(listener: ValueEventListener) = database.removeListener(listener)

    internal fun snapshot(): DataSnapshot {
        val value = database.read(path)
        val limited = if (limitFirst != null && value is Map<*, *>) {
            value.entries.sortedBy { it.key.toString() }.take(limitFirst).associateTo(LinkedHashMap()) { it.key to it.value }
        } else value
        return DataSnapshot(path.lastOrNull(), limited)
    }
}
