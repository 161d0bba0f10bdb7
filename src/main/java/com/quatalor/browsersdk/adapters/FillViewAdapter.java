/*
 * Builds a vertical list of profile array entries inside the caller's LinearLayout, one group per
 * entry with a bold title row and a hidden container of field rows. Three parallel lists share
 * indexes, and selectedIndex and expandedIndex point into them, with -1 meaning none.
 * inflateGroupAndChildElements must run first, since every other method reads the lists it fills.
 * Expanding a group rebuilds its rows from values read from the ProfileStore. Tapping a row opens
 * an input dialog, and moveToNextField saves the returned value and walks on through the entry's
 * fields, so at most one group is expanded and one dialog open at a time.
 */
package com.quatalor.browsersdk.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quatalor.browsersdk.dialog.AddressSelectionDialog;
import com.quatalor.browsersdk.dialog.InputFragmentDialog;
import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.core.FillrBaseUIEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;

/**
 * Lays out array entries as groups: a title row that selects the entry (long press offers
 * deletion) and, when expanded, one row per field of the entry. Tapping a field opens an input
 * dialog whose result comes back through the fragment's onActivityResult to moveToNextField.
 */
public class FillViewAdapter extends FillrBaseAdapter {

    /**
     * Nesting depth of the screen; deeper levels are indented.
     */
    public int level = 1;

    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;
    private final ProfileStore profileStore;
    /**
     * Index i in items, titles and fieldContainers always refers to the same entry, so the three
     * are cleared and filled together.
     */
    private final List<ExtensionDataObject> items = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<LinearLayout> fieldContainers = new ArrayList<>();
    private HashMap<String, Element> missingFields;
    private boolean selectionMode;
    private int selectedIndex = -1;
    private int expandedIndex = -1;
    /**
     * At most one dialog of either kind is held; dismissDialog closes and forgets both before a
     * new one opens.
     */
    private AddressSelectionDialog addressDialog;
    private InputFragmentDialog inputDialog;

    public FillViewAdapter(Activity activity, Fragment fragment, int requestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.profileStore = ProfileStore_.getInstance_(activity);
    }

    public void setIsInSelectionMode() {
        selectionMode = true;
    }

    /**
     * Fields whose namespace is a key here are shown in red.
     */
    public void setHighlightMissingFields(HashMap<String, Element> missingFields) {
        this.missingFields = missingFields;
    }

    public void inflateGroupAndChildElements(List<ExtensionDataObject> elements, ExtensionDataObject selected,
                                             LinearLayout parent) {
        // Resets every list and index so nothing from a previous call can point into the new
        // lists.
        parent.removeAllViews();
        items.clear();
        titles.clear();
        fieldContainers.clear();
        expandedIndex = -1;
        selectedIndex = -1;
        for (int i = 0; i < elements.size(); i++) {
            ExtensionDataObject item = elements.get(i);
            items.add(item);
            // Matched by namespace, not identity; entries with a null namespace never match, and
            // if several share the selected namespace the last one wins.
            if (selected != null && item.getNamespace() != null && item.getNamespace().equals(selected.getNamespace())) {
                selectedIndex = i;
            }
            LinearLayout group = new LinearLayout(activity);
            group.setOrientation(LinearLayout.VERTICAL);
            // Shows the entry's value, or the element's display name when the value is null or
            // empty.
            TextView title = row(item.getValue() == null || item.getValue().isEmpty()
                    ? item.getElement().getDisplayName() : item.getValue());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            // Copied into a final local so each listener keeps its own entry's index.
            final int index = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTitleClicked(index);
                }
            });
            title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (formListListener != null) {
                        formListListener.onTitleLongPress(items.get(index));
                    }
                    // Returning true consumes the long press, so no click and no expand follows
                    // it.
                    return true;
                }
            });
            LinearLayout fields = new LinearLayout(activity);
            fields.setOrientation(LinearLayout.VERTICAL);
            fields.setVisibility(View.GONE);
            group.addView(title);
            group.addView(fields);
            titles.add(title);
            fieldContainers.add(fields);
            parent.addView(group);
        }
        showSelection();
    }

    private TextView row(String text) {
        TextView view = new TextView(activity);
        // 12dp converted to pixels, with the left padding multiplied by level: at level 2 on a
        // 2x-density screen that is 24 px on three sides and 48 px on the left.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        view.setPadding(padding * level, padding, padding, padding);
        view.setText(text);
        return view;
    }

    private void onTitleClicked(int index) {
        // In selection mode one tap both selects the entry, telling the listener, and toggles its
        // expansion.
        if (selectionMode) {
            setSelectedIndex(index);
            if (formListListener != null) {
                formListListener.onArraySelected();
            }
        }
        // Tapping the expanded title collapses it; any other title expands, which also hides the
        // group open before.
        if (expandedIndex == index) {
            fieldContainers.get(index).setVisibility(View.GONE);
            expandedIndex = -1;
            if (formListListener != null) {
                formListListener.onTitleViewCollapsed();
            }
        } else {
            expandGroup(index);
        }
    }

    public void setSelectedIndex(int index) {
        // Out-of-range values, including -1, clear the selection instead of throwing.
        selectedIndex = index >= 0 && index < items.size() ? index : -1;
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < titles.size(); i++) {
            // Repaints every title, so a previous highlight is cleared when the selection moves.
            titles.get(i).setBackgroundColor(i == selectedIndex ? 0x220000FF : Color.TRANSPARENT);
        }
    }

    public int getCurrentSelectedIndex() {
        return selectedIndex;
    }

    public ExtensionDataObject getCurrentSelection() {
        return selectedIndex >= 0 ? items.get(selectedIndex) : null;
    }

    public ExtensionDataObject getLastChild() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public void expandLastArrayGroup() {
        // With no entries this passes -1, which expandGroup ignores.
        expandGroup(items.size() - 1);
    }

    /**
     * Expands the group whose entry is {@code path} or contains it.
     */
    public void expandUsingElementPath(String path) {
        // A null path matches nothing, and the first matching entry wins.
        for (int i = 0; path != null && i < items.size(); i++) {
            String entryPath = items.get(i).getElement().getPathKey();
            // The added dot makes the prefix match end at a path segment: entry key A.B matches
            // A.B.C but not A.BC.
            if (path.equals(entryPath) || path.startsWith(entryPath + ".")) {
                expandGroup(i);
                return;
            }
        }
    }

    public void expandGroup(int index) {
        // Invalid indexes return quietly, so callers may pass -1 or a stale index.
        if (index < 0 || index >= items.size()) {
            return;
        }
        // Hides the group expanded before so only one stays open.
        if (expandedIndex >= 0 && expandedIndex != index) {
            fieldContainers.get(expandedIndex).setVisibility(View.GONE);
        }
        LinearLayout fields = fieldContainers.get(index);
        // Rows are rebuilt on every expand so they show the values stored now, not those from the
        // first expand.
        fields.removeAllViews();
        for (final Element field : fieldsOf(items.get(index).getElement())) {
            String value = profileStore.getData(field.getPathKey());
            TextView row = row(field.getDisplayName() + ": " + (value == null ? "" : value));
            // Highlighting uses the formatted path key, while the value is read by the plain path
            // key.
            if (missingFields != null && missingFields.containsKey(field.getFormattedPathKey())) {
                row.setTextColor(Color.RED);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openInput(field);
                }
            });
            fields.addView(row);
        }
        fields.setVisibility(View.VISIBLE);
        expandedIndex = index;
    }

    /**
     * Depth-first walk collecting every field below the entry in child order; a field child is
     * still searched for nested fields. This order decides which field moveToNextField opens next.
     */
    private static List<Element> fieldsOf(Element entry) {
        List<Element> fields = new ArrayList<>();
        for (Element child : entry.getChildElements()) {
            if (child.isField()) {
                fields.add(child);
            }
            fields.addAll(fieldsOf(child));
        }
        return fields;
    }

    private void openInput(Element field) {
        // Closes any open dialog first so only one is active.
        dismissDialog();
        inputDialog = InputFragmentDialog.newInstance(field.getPathKey(), field.getDisplayName(),
                profileStore.getData(field.getPathKey()));
        inputDialog.setTargetFragment(fragment, requestCode);
        inputDialog.show(fragment.getParentFragmentManager(), InputFragmentDialog.TAG);
        // Editing is reported started here and finished at the next moveToNextField call.
        notifyEditing(true);
    }

    /**
     * Saves the value typed for {@code key}, then opens the next field of the same entry.
     */
    public void moveToNextField(String value, String key) {
        // Editing is reported finished even when key is null and nothing is saved.
        notifyEditing(false);
        if (key == null) {
            return;
        }
        // The value is set and stored before the group is re-expanded, so the rebuilt rows read
        // the new value.
        profileStore.setData(key, value);
        profileStore.store();
        int group = expandedIndex;
        // With no expanded group the value is saved but no next field is opened.
        if (group < 0) {
            return;
        }
        expandGroup(group);
        List<Element> fields = fieldsOf(items.get(group).getElement());
        // Stops one short of the end, so a match on the last field falls through to onDoneClicked:
        // with three fields, the third's key opens nothing and reports done. A key not in the
        // entry also reports done.
        for (int i = 0; i < fields.size() - 1; i++) {
            if (fields.get(i).getPathKey().equals(key)) {
                openInput(fields.get(i + 1));
                return;
            }
        }
        if (formListListener != null) {
            formListListener.onDoneClicked(items.get(group));
        }
    }

    /**
     * Offers manual entry for an address; a manual choice goes to the fragment's onManualEntry.
     */
    public void showAddressSelectionDialog(final Element element) {
        dismissDialog();
        // Null when no entry has the element's path key; it is passed to the listener as it is.
        final ExtensionDataObject item = itemFor(element);
        addressDialog = new AddressSelectionDialog(activity, element.getDisplayName(), new AddressSelectionDialog.AddressUtil() {
            @Override
            public void onManualEntry() {
                // Manual entry reaches the fragment only if it implements
                // FillrBaseUIEventListener; otherwise the choice has no effect here.
                if (fragment instanceof FillrBaseUIEventListener) {
                    ((FillrBaseUIEventListener) fragment).onManualEntry(element);
                }
            }
        });
        // Runs on any close, including through dismissDialog, and reports whether manual entry was
        // chosen.
        addressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (formListListener != null) {
                    formListListener.onAddressSelectionCanceled(item, ((AddressSelectionDialog) dialog).isManualEntry());
                }
            }
        });
        addressDialog.show();
    }

    private ExtensionDataObject itemFor(Element element) {
        for (ExtensionDataObject item : items) {
            // Matches by path key; entries without an element are skipped and the first match
            // wins.
            if (item.getElement() != null && item.getElement().getPathKey().equals(element.getPathKey())) {
                return item;
            }
        }
        return null;
    }

    public void dismissDialog() {
        // Checks that each dialog is still showing or added before closing it; both references are
        // cleared either way.
        if (addressDialog != null && addressDialog.isShowing()) {
            addressDialog.dismiss();
        }
        addressDialog = null;
        if (inputDialog != null && inputDialog.isAdded()) {
            // Allows closing even after the fragment's state has been saved, where a plain dismiss
            // would throw.
            inputDialog.dismissAllowingStateLoss();
        }
        inputDialog = null;
    }
}
