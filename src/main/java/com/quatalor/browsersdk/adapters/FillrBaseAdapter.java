package com.quatalor.browsersdk.adapters;

import com.quatalor.embedded.FillrFormListListener;

/**
 * Base of the adapters that lay out profile fields. It holds the screen's listeners and reports
 * when the user starts and stops editing a value.
 */
public abstract class FillrBaseAdapter {

    public interface OnTextChangeListener {
        void onUserEditingStarted();

        void onUserEditingFinished();
    }

    protected FillrFormListListener formListListener;
    private OnTextChangeListener textChangeListener;

    public void setFillrFormListListener(FillrFormListListener listener) {
        formListListener = listener;
    }

    public void setTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    protected void notifyEditing(boolean editing) {
        if (textChangeListener != null) {
            if (editing) {
                textChangeListener.onUserEditingStarted();
            } else {
                textChangeListener.onUserEditingFinished();
            }
        }
        if (formListListener != null) {
            formListListener.userEditingField(editing, true);
        }
    }
}
