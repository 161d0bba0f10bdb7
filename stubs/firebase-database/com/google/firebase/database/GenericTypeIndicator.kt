// Stands in for Firebase Realtime Database's com.google.firebase.database.GenericTypeIndicator:
// subclassed to name a generic value type for DataSnapshot.getValue.
package com.google.firebase.database

abstract class GenericTypeIndicator<T>
