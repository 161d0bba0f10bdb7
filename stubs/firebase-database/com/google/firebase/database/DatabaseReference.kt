// Stands in for Firebase Realtime Database's com.google.firebase.database.DatabaseReference (see
// FirebaseDatabase.kt); writes go to the local JSON file.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) :
    Query(database, path, null) {

    override val ref: DatabaseReference
        get() = this

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    /** Stores [value] (null removes it) and saves the file. */
    fun setValue(value: Any?): Task<Void> = try {
        database.write(path, value)
        Tasks.forResult<Void>(null)
    } catch (e: Exception) {
        Tasks.forException(DatabaseException("Failed to write ${path.joinToString("/")}", e))
    }
}
