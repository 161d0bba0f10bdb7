/*
 * Builds, in code and without a layout file, a dialog with a close icon, a heading that repeats
 * the title, a manual entry button and a cancel button. Each button gets its own click listener
 * holding this dialog. The manual entry listener sets manualEntry and calls the util before
 * dismissing. Close and cancel only dismiss, so isManualEntry read after dismissal tells the two
 * outcomes apart.
 */
package com.quatalor.browsersdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks how an address should be entered. Address lookup needs a maps service this app does not
 * reach, so the choices are typing it by hand or cancelling. manualEntry tells the dismiss
 * listener which one was taken.
 */
public class AddressSelectionDialog extends Dialog {

    /**
     * Receives the manual entry choice.
     */
    public interface AddressUtil {
        void onManualEntry();
    }

    /**
     * Stays false unless the manual entry button is clicked, and nothing here resets it, so a
     * dialog shown again keeps true. It is package-private so that listener can set it.
     */
    boolean manualEntry = false;
    final AddressUtil mAddressUtil;

    public AddressSelectionDialog(Context context, String title, AddressUtil addressUtil) {
        super(context);
        mAddressUtil = addressUtil;
        setTitle(title);

        // 16dp converted to pixels for the screen density and truncated, e.g. 16 × 2.625 = 42 px.
        // It pads all four sides of the content and the space under the heading.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setBackground(null);
        close.setContentDescription(context.getString(android.R.string.cancel));
        close.setOnClickListener(new AddressSelectionCloseClickListener(this));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // END puts the close icon at the trailing edge, which is the right side in left-to-right
        // layouts.
        closeParams.gravity = Gravity.END;
        content.addView(close, closeParams);

        TextView heading = new TextView(context);
        heading.setText(title);
        heading.setPadding(0, 0, 0, padding);
        content.addView(heading);

        Button manual = new Button(context);
        manual.setText("Enter address manually");
        manual.setOnClickListener(new AddressSelectionManualEntryClickListener(this));
        content.addView(manual);

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new AddressSelectionCancelClickListener(this));
        content.addView(cancel);

        setContentView(content);
    }

    public boolean isManualEntry() {
        return manualEntry;
    }
}
