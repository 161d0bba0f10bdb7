/*
 * Runnable that gives a view touch focus and then asks the input method manager to show the soft
 * keyboard for it.
 */
package com.quatalor.browsersdk.dialog;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable
  implements Runnable
{
  final InputFragmentDialog dialog;
  final View view;
  final InputMethodManager imm;
  
  ShowKeyboardRunnable(InputFragmentDialog dialog, View view, InputMethodManager imm)
  {
    this.dialog = dialog;
    this.view = view;
    this.imm = imm;
  }
  
  @Override
  public void run()
  {
    this.view.setFocusableInTouchMode(true);
    this.view.requestFocusFromTouch();
    // Focus is requested first because showSoftInput acts on the focused view; flag 0 asks for
    // neither implicit nor forced mode.
    this.imm.showSoftInput(this.view, 0);
  }
}
