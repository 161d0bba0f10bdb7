/*
 * Card states, where Moshi maps the JSON value UNACTIVATED to NOT_ACTIVATED.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

enum class CardStatus {
    @Json(name = "UNACTIVATED") NOT_ACTIVATED, SUSPENDED, TERMINATED, CLOSED, ACTIVE
}
