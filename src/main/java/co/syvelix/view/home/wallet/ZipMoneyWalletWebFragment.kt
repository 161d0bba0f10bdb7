/*
 * Ties the wallet web screen to Zip Money, with an activity-shared view model keyed apart from Zip
 * Pay's.
 */
package co.syvelix.view.home.wallet

import co.syvelix.data.model.service.ProductType
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ZipMoneyWalletWebFragment : AbstractProductWalletWebFragment() {
  override val product: ProductType = ProductType.ZIP_MONEY
  override val walletViewModel: WalletViewModel by sharedViewModel(key = ZipMoneyWalletWebFragment::class.java.name)
}
