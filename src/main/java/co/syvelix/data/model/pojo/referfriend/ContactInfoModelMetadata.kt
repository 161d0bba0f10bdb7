/*
 * Optional contact metadata holding an integer expiry, null when not provided.
 */
package co.syvelix.data.model.pojo.referfriend

data class ContactInfoModelMetadata(
    val expiry: Int? = null
)
