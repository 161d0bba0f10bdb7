/*
 * One search result, where value falls back to label when not given and image is optional.
 */
package co.syvelix.data.model.pojo.search

import se.ansman.kotshi.JsonSerializable

@JsonSerializable
data class SearchItemResult(
    val label: String,
    val value: String = label,
    val type: SearchItemResultType,
    val image: List<String>? = null
)
