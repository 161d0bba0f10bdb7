/*
 * Three kinds of card: online, single-use and multi-use.
 */
package co.syvelix.data.model.service

enum class CardType {
    ONLINE, SINGLE_USE, MULTI_USE
}
