/*
 * Click listener that dismisses its AddressSelectionDialog on tap, behaving the same as the cancel
 * listener.
 */
package com.quatalor.browsersdk.dialog;

import android.view.View;

class AddressSelectionCloseClickListener
  implements View.OnClickListener
{
  final AddressSelectionDialog dialog;
  
  AddressSelectionCloseClickListener(AddressSelectionDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
