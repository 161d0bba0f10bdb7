/*
 * Holds an error's code, message and optional untyped detail entries.
 */
package co.syvelix.data.model.service

data class ErrorResponse(
    val code: String,
    val message: String,
    val details: List<Any>?
)
