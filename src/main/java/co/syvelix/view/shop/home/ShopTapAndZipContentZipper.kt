/*
 * Zips an accounts result with a show-tile flag. When the flag is true and the result holds data,
 * it appends a ShopTapAndZipTileItem to the shared content list and returns that list.
 */
package co.syvelix.view.shop.home

import co.syvelix.data.model.pojo.content.ShopTapAndZipTileItem
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.wallet.Account
import io.reactivex.functions.BiFunction

class ShopTapAndZipContentZipper<T1 : Any, T2 : Any, R : Any>(private val contentInlined: MutableList<Any?>) : BiFunction<T1, T2, R> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(accountsResult: T1, showTile: T2): R {
    // Both arguments are cast unchecked, so the second must be a Boolean and the first an
    // ApiResult of accounts.
    if (showTile as Boolean) {
      (accountsResult as ApiResult<List<Account>>).getData()?.let { accounts ->
        // The tile is shown either way; the flag tells whether a Zip Pay account exists
        contentInlined.add(
          ShopTapAndZipTileItem(
            accounts.find { it.productType == ProductType.ZIP_PAY } != null,
            id = "Shop Tap & Zip tile"
          )
        )
      }
    }
    // Returns the same list it was given, changed in place, so each call with the flag set appends
    // another tile.
    return contentInlined as R
  }
}
