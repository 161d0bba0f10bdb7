package com.quatalor.embedded;

import com.quatalor.browsersdk.model.ExtensionDataObject;

/**
 * User actions on a list of profile fields built by the SDK's adapters.
 */
public interface FillrFormListListener {

    void onAddressSelectionFinished(ExtensionDataObject dataObject);

    /**
     * {@code manual} is true when the user chose to enter the address by hand.
     */
    void onAddressSelectionCanceled(ExtensionDataObject dataObject, boolean manual);

    void onDoneClicked(ExtensionDataObject dataObject);

    void onArrayClicked(ExtensionDataObject dataObject);

    void onTitleLongPress(ExtensionDataObject dataObject);

    void onArraySelected();

    void onFocusChanged();

    /**
     * {@code canInput} tells whether the edited field takes typed input.
     */
    void userEditingField(boolean isUserEditing, boolean canInput);

    void updateMissingFormFields();

    void onTitleViewCollapsed();
}
