/*
 * Holds one reward feed entry from JSON, along with a local isMasked flag. An entry counts as
 * valid only when it has a title. Equality and hashing ignore the flag, so a masked copy still
 * matches its unmasked original.
 */
package co.syvelix.data.model.service.reward

data class RewardFeed(
    val bonusText: String?,
    val deepLink: String?,
    val foregroundImageUrl: String?,
    val subtitle: String?,
    val title: String?,
    @Transient
    var isMasked: Boolean = false
) : DataValidation {
    /**
     * Only title is required; every other field may be null and the entry still passes.
     */
    override fun isValidData(): Boolean {
        return title != null
    }

    // isMasked is left out; a non-RewardFeed is never equal
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        val feed = other as? RewardFeed ?: return false
        return bonusText == feed.bonusText &&
            deepLink == feed.deepLink &&
            foregroundImageUrl == feed.foregroundImageUrl &&
            subtitle == feed.subtitle &&
            title == feed.title
    }

    /**
     * Uses the same five fields as equals, so equal feeds get equal hashes. Each null field adds
     * 0, and each step multiplies the running total by 31 before adding the next field.
     */
    override fun hashCode(): Int {
        var result = bonusText?.hashCode() ?: 0
        result = 31 * result + (deepLink?.hashCode() ?: 0)
        result = 31 * result + (foregroundImageUrl?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }
}
