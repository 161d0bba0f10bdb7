package com.quatalor.browsersdk.dialog;

import android.view.View;

class AddressSelectionDialog$3
  implements View.OnClickListener
{
  final AddressSelectionDialog dialog;
  
  AddressSelectionDialog$3(AddressSelectionDialog dialog)
  {
    this.dialog = dialog;
  }
  
  /**
   * Plain dismissal. The dialog's manualEntry flag is left unchanged here.
   */
  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
