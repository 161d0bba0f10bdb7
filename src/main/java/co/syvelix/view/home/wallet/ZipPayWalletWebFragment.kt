/*
 * Ties the wallet web screen to Zip Pay, with an activity-shared view model keyed apart from Zip
 * Money's.
 */
package co.syvelix.view.home.wallet

import co.syvelix.data.model.service.ProductType
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ZipPayWalletWebFragment : AbstractProductWalletWebFragment() {
  override val product: ProductType = ProductType.ZIP_PAY
  override val walletViewModel: WalletViewModel by sharedViewModel(key = ZipPayWalletWebFragment::class.java.name)
}
