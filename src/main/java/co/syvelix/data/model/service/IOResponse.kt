/*
 * Enumerates the outcome of an I/O call: success or one error category.
 */
package co.syvelix.data.model.service

enum class IOResponse { 
  SUCCESS, HTTP_ERROR, CONNECTION_ERROR, NETWORK_ERROR, UNKNOWN_ERROR 
}
