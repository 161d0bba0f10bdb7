package com.quatalor.browsersdk.dialog;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class InputFragmentDialog$2
  implements Runnable
{
  final InputFragmentDialog dialog;
  final View view;
  final InputMethodManager imm;
  
  InputFragmentDialog$2(InputFragmentDialog dialog, View view, InputMethodManager imm)
  {
    this.dialog = dialog;
    this.view = view;
    this.imm = imm;
  }
  
  @Override
  public void run()
  {
    // Focus is taken first because showSoftInput does nothing unless this view is the focused
    // input target.
    this.view.setFocusableInTouchMode(true);
    this.view.requestFocusFromTouch();
    this.imm.showSoftInput(this.view, 0);
  }
}
