/*
 * Gives the two row kinds, item and header, integer ids.
 */
package co.syvelix.view.reward.activities

/*
 *
 * item type enum
 */
enum class RewardsActivityItemType(val id: Int) {
    ITEM(1),
    HEADER(2);

    companion object {
        /**
         * Throws NoSuchElementException for any id other than 1 or 2.
         */
        fun byId(id: Int) = values().first { it.id == id }
    }
}
