// Stands in for Firebase Realtime Database's com.google.firebase.database.DatabaseException.
package com.google.firebase.database

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
