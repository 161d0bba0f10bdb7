/*
 * Shows a label, a single-line field prefilled with a value, and an OK button, all taken from the
 * arguments bundle that newInstance builds. onStart posts a task that focuses the field and opens
 * the soft keyboard. OK passes the typed text and the unchanged key straight to the target
 * fragment's onActivityResult, then dismisses, so a caller must set a target fragment to receive
 * anything.
 */
package com.quatalor.browsersdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Edits one profile value. Done returns "element.value" and "element.key" to the target fragment's
 * onActivityResult with the target request code; the keyboard opens with the dialog.
 */
public class InputFragmentDialog extends DialogFragment {

    public static final String TAG = "InputFragmentDialog";
    public static final String EXTRA_VALUE = "element.value";
    public static final String EXTRA_KEY = "element.key";
    private static final String ARG_LABEL = "label";

    private EditText input;

    /**
     * The arguments bundle is kept by the fragment framework across recreation. The key is stored
     * under EXTRA_KEY so onDone can return it under the same name.
     */
    public static InputFragmentDialog newInstance(String key, String label, String value) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_KEY, key);
        arguments.putString(ARG_LABEL, label);
        arguments.putString(EXTRA_VALUE, value);
        InputFragmentDialog dialog = new InputFragmentDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle arguments = requireArguments();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView label = new TextView(context);
        label.setText(arguments.getString(ARG_LABEL));
        content.addView(label);

        input = new EditText(context);
        input.setSingleLine(true);
        // No editor action listener is set, so only the OK button returns the value.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A null value shows an empty field, so onDone then returns "" rather than null.
        input.setText(arguments.getString(EXTRA_VALUE));
        content.addView(input);

        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(this::onDone);
        content.addView(done);
        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // input is null when no view was created. post runs the focus and keyboard request later
        // on the main thread, once the field is attached to a window.
        if (input != null && imm != null) {
            input.post(new ShowKeyboardRunnable(this, input, imm));
        }
    }

    private void onDone(View view) {
        Fragment target = getTargetFragment();
        // Without a target fragment the text is dropped, but the dialog is still dismissed.
        if (target != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_VALUE, input.getText().toString());
            data.putExtra(EXTRA_KEY, requireArguments().getString(EXTRA_KEY));
            // Called directly and synchronously with the target request code, e.g. request 7 gets
            // back (7, RESULT_OK, data).
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
        dismiss();
    }
}
