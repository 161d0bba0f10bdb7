/*
 * Holds the array element being chosen for, plus a map from array namespace to the chosen data
 * object. It reads the array's stored entries through ProfileManager on every call instead of
 * caching them. Callers set the data object first and should check readyToBeShown, because most
 * methods dereference its element. Entry summaries, built from child values in the profile store,
 * decide whether an entry counts as empty, which governs adding, cleanup and the data checks.
 * Deletion removes an entry's keys from the store and persists it.
 */
package com.quatalor.browsersdk.fragments;

import android.content.Context;

import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.core.utilities.AppPreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.oneformapp.ProfileStore;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.ProfileManager;

/**
 * State of the array selection screen: the stored entries of one profile array (addresses, cards,
 * ...), which of them is chosen for the form, adding and deleting entries.
 */
public class FillrArraySelectionPresenter {

    private final Context context;
    private final ProfileStore profileStore;
    private final ProfileManager profileManager;
    private ExtensionDataObject dataObject;
    /**
     * Keyed by the formatted path key of an array element, so one map can hold choices for several
     * arrays.
     */
    private HashMap<String, ExtensionDataObject> selectedEntries = new HashMap<>();

    public FillrArraySelectionPresenter(Context context, ProfileStore profileStore) {
        this.context = context;
        this.profileStore = profileStore;
        this.profileManager = new ProfileManager(profileStore);
    }

    /**
     * @param dataObject the array being chosen for; its element is the schema's array element
     */
    public void setDataObjectAndSelectedEntries(ExtensionDataObject dataObject,
                                                HashMap<String, ExtensionDataObject> selectedEntries) {
        this.dataObject = dataObject;
        if (selectedEntries != null) {
            // The caller's map is kept as is, not copied, so later puts and removes here are
            // visible to the caller. Null keeps the current map.
            this.selectedEntries = selectedEntries;
        }
    }

    public ExtensionDataObject getDataObject() {
        return dataObject;
    }

    public boolean readyToBeShown() {
        return dataObject != null && dataObject.getElement() != null;
    }

    /**
     * Key for selectedEntries and for the saved index. It throws if dataObject or its element is
     * unset.
     */
    private String namespace() {
        return ProfileManager.getFormattedPathKey(dataObject.getElement().getPathKey());
    }

    public String displayName() {
        return dataObject.getElement().getDisplayName();
    }

    public boolean isAddress() {
        return dataObject.getElement().isAddress();
    }

    private List<Element> entries() {
        return profileManager.readAllArrayElemetsForNameSpace(dataObject.getElement());
    }

    /**
     * One data object per stored entry; its value is the entry's values joined by spaces.
     */
    public ArrayList<ExtensionDataObject> createFieldsList() {
        ArrayList<ExtensionDataObject> list = new ArrayList<>();
        for (Element entry : entries()) {
            list.add(new ExtensionDataObject(entry.getPathKey(), summary(entry), entry));
        }
        return list;
    }

    /**
     * Joins the non-empty values of the entry's direct children with single spaces, e.g. "12 Main
     * St", "" and "Springfield" give "12 Main St Springfield". Grandchildren are not read.
     */
    private String summary(Element entry) {
        StringBuilder text = new StringBuilder();
        for (Element child : entry.getChildElements()) {
            String value = profileStore.getData(child.getPathKey());
            if (value != null && !value.isEmpty()) {
                text.append(text.length() == 0 ? "" : " ").append(value);
            }
        }
        return text.toString();
    }

    private boolean hasData(Element entry) {
        return entry != null && !summary(entry).isEmpty();
    }

    /**
     * One empty entry at a time.
     */
    public boolean canAddNewElement() {
        // Any entry with an empty summary blocks adding, while an array with no entries allows it.
        for (Element entry : entries()) {
            if (!hasData(entry)) {
                return false;
            }
        }
        return true;
    }

    public boolean processAddArrayClick() {
        if (!canAddNewElement()) {
            return false;
        }
        profileManager.addNamespaceToProfile(dataObject.getElement(), true);
        return true;
    }

    /**
     * Each deletion persists the store separately.
     */
    public void cleanupEmptyElements() {
        for (Element entry : entries()) {
            if (!hasData(entry)) {
                delete(entry);
            }
        }
    }

    public boolean canDataObjectBeDeleted(ExtensionDataObject object) {
        // Only objects whose path key gives an index of zero or more qualify.
        return object != null && object.getElement() != null && ProfileManager.extractIndex(object.getElement().getPathKey()) >= 0;
    }

    public void processDeleteDataObject(ExtensionDataObject object) {
        delete(object.getElement());
        ExtensionDataObject selected = selectedDataObject();
        // Namespaces are compared because the selection is a separate object from the one deleted.
        // Clearing it stops a removed entry from staying selected.
        if (selected != null && object.getNamespace().equals(selected.getNamespace())) {
            selectedEntries.remove(namespace());
        }
    }

    private void delete(Element entry) {
        // Children are deleted depth first before the entry's own key, and store is called once
        // after the whole tree is gone.
        for (Element child : entry.getChildElements()) {
            deleteTree(child);
        }
        profileStore.deleteData(entry.getPathKey());
        profileStore.store();
    }

    private void deleteTree(Element element) {
        profileStore.deleteData(element.getPathKey());
        for (Element child : element.getChildElements()) {
            deleteTree(child);
        }
    }

    public ExtensionDataObject selectedDataObject() {
        return selectedEntries.get(namespace());
    }

    public boolean currentSelectionHasData() {
        ExtensionDataObject selected = selectedDataObject();
        return selected != null && hasData(selected.getElement());
    }

    public boolean defaultElementHasData() {
        List<Element> entries = entries();
        // The default is the first entry returned. With no entries there is none to have data.
        return !entries.isEmpty() && hasData(entries.get(0));
    }

    /**
     * Chooses {@code object} for the form and remembers the choice for {@code domain}.
     */
    public void setSelection(String domain, ExtensionDataObject object, int selectedIndex) {
        // A null object changes neither the map nor the saved index.
        if (object == null) {
            return;
        }
        selectedEntries.put(namespace(), object);
        // Persists the index per domain and namespace, so the same array can have a different
        // choice for each domain.
        new AppPreferenceStore(context).setSelectedArrayIndex(domain, namespace(), selectedIndex, true);
    }

    public HashMap<String, ExtensionDataObject> getSelectedEntries() {
        return selectedEntries;
    }
}
