package com.quatalor.core;

import net.oneformapp.schema.Element;

/**
 * Events a profile editing screen receives from its adapters and dialogs.
 */
public interface FillrBaseUIEventListener {

    /**
     * Rebuild the screen from the stored profile.
     */
    void refreshView();

    /**
     * The user chose to type the fields of {@code element} by hand.
     */
    void onManualEntry(Element element);
}
