/*
 * Lists two card providers; the class is marked NotUsed.
 */
package co.syvelix.data.model.service

import co.syvelix.util.annotation.NotUsed

@NotUsed
enum class CardProvider {
    MASTERCARD, VISA
}
