// Stands in for Firebase Realtime Database's com.google.firebase.database.DatabaseError: why a read failed.
package com.google.firebase.database

class DatabaseError internal constructor(val code: Int, val message: String) {

    fun toException(): DatabaseException = DatabaseException("Firebase Database error: $message")

    companion object {
        const val UNKNOWN_ERROR = -999
    }
}
