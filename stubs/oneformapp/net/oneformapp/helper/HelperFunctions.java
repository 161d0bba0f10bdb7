// Stand-in for net.oneformapp.helper.HelperFunctions of the autofill SDK core (no registry serves
// it), written from its callers in com.quatalor.
package net.oneformapp.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class HelperFunctions {

    private HelperFunctions() {
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
