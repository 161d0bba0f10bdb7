/*
 * On tap, flags the dialog as closed for manual entry, notifies its address helper when one is
 * set, then dismisses it.
 */
package com.quatalor.browsersdk.dialog;

import android.view.View;

class AddressSelectionManualEntryClickListener
  implements View.OnClickListener
{
  final AddressSelectionDialog dialog;
  
  AddressSelectionManualEntryClickListener(AddressSelectionDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View view)
  {
    this.dialog.manualEntry = true;
    // When mAddressUtil is null the flag and the dismissal still happen.
    if (this.dialog.mAddressUtil != null) {
      this.dialog.mAddressUtil.onManualEntry();
    }
    this.dialog.dismiss();
  }
}
