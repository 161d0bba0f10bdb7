package com.quatalor.browsersdk.dialog;

import android.view.View;

class AddressSelectionDialog$2
  implements View.OnClickListener
{
  final AddressSelectionDialog dialog;
  
  AddressSelectionDialog$2(AddressSelectionDialog dialog)
  {
    this.dialog = dialog;
  }
  
  /**
   * Only dismisses the dialog. It leaves manualEntry unset and makes no callback.
   */
  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
