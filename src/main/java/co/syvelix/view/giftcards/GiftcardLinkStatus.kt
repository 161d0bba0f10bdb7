/*
 * Holds a link's mutable status plus an optional link, delegate link and gifting option, each
 * defaulting to null.
 */
package co.syvelix.view.giftcards

import co.syvelix.view.giftcards.data.GiftcardStatusResponse

data class GiftcardLinkStatus(
  var status: LinkStatus,
  val link: String? = null,
  val delegateLink: String? = null,
  val giftingOption: GiftcardStatusResponse.GiftingOption? = null
)
