/*
 * Lets Firebase Database getValue decode a snapshot into Map<String, Any>.
 */
package co.syvelix.data.model.service

import com.google.firebase.database.GenericTypeIndicator

internal object StringToAnyMapTypeIndicator : GenericTypeIndicator<Map<String, Any>>()
