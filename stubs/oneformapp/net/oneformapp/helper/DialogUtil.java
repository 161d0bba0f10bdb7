// Stand-in for net.oneformapp.helper.DialogUtil of the autofill SDK core (no registry serves it),
// written from its callers in com.quatalor.
package net.oneformapp.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogUtil {

    private DialogUtil() {
    }

    /** OK and Cancel both report to {@code listener} with their DialogInterface button id. */
    public static AlertDialog showConfirmationDialog(Context context, String title, String message,
                                                     DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
