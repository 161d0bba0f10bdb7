/*
 * Click listener that closes the AddressSelectionDialog it was built with by dismissing it, with
 * no other side effect.
 */
package com.quatalor.browsersdk.dialog;

import android.view.View;

class AddressSelectionCancelClickListener
  implements View.OnClickListener
{
  final AddressSelectionDialog dialog;
  
  AddressSelectionCancelClickListener(AddressSelectionDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
