/*
 * Shows the entries of one array field from the user's profile (such as addresses), lets the user
 * pick, add, delete or edit one, and passes the chosen entry to a FillrArraySelectionListener.
 * onCreate loads the element, current selections and optional missing fields from the arguments
 * into a FillrArraySelectionPresenter, which owns the data. initSelectionView builds a new
 * FillViewAdapter into the layout's container whenever that data changes. Adapter callbacks arrive
 * through viewActionListener and mostly end in a presenter change followed by a rebuild, while
 * delayed Handler posts expand a group afterwards, gated by the shared shouldExpandView flag.
 */
package com.quatalor.browsersdk.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quatalor.browsersdk.FillrSDKNavigationListener;
import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.browsersdk.adapters.FillViewAdapter;
import com.quatalor.browsersdk.adapters.FillrBaseAdapter;
import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.core.FillrBaseUIEventListener;
import com.quatalor.core.R;
import com.quatalor.embedded.FillrFormListListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import net.oneformapp.ProfileStore_;
import net.oneformapp.helper.DialogUtil;
import net.oneformapp.helper.HelperFunctions;
import net.oneformapp.schema.Element;

public class FillrArraySelectionFragment extends FillrBSDKBaseFragment implements FillrSDKNavigationListener, FillrBaseUIEventListener {
    public static final String TAG = "ArraySelection2FragmentTag";
    /**
     * Created in onCreate; every callback that dereferences it without a null check relies on
     * onCreate having run.
     */
    private FillrArraySelectionPresenter arraySelectionPresenter;
    /**
     * Filled only when the arguments contain "missing.fields"; when non-empty it is highlighted
     * and can trigger expanding the current group.
     */
    private HashMap<String, Element> missingFields;
    /**
     * Replaced on every initSelectionView and null before the first build, so several callers
     * check it first.
     */
    private FillViewAdapter viewCreator = null;
    private LinearLayout parentContainer = null;
    private FloatingActionButton addArray = null;
    private FillrArraySelectionListener fillrArraySelectionListener = null;
    /**
     * One-shot gate for delayed expansion: each runnable that expands clears it, so of two pending
     * posts only the first one acts.
     */
    private boolean shouldExpandView = false;

    private View.OnClickListener onAddArrayClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing is rebuilt when the presenter refuses the add, for example when
            // canAddNewElement would be false.
            boolean added = arraySelectionPresenter.processAddArrayClick();
            if (added) {
                shouldExpandView = !arraySelectionPresenter.isAddress();
                initSelectionView(true);

                // Example: adding the first non-address entry sets the flag, and the rebuild
                // reaches the single-element branch of prepareViewsForInput; if that branch posts
                // its 600 ms expansion, it clears the flag, and this 650 ms post then does
                // nothing, so the group expands once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldExpandView) {
                            viewCreator.expandLastArrayGroup();
                            shouldExpandView = false;
                        }
                    }
                }, 650);

                // Address entries are not expanded; instead the address dialog opens on the
                // adapter's last child.
                if (arraySelectionPresenter.isAddress()) {
                    ExtensionDataObject addressDataObject = viewCreator.getLastChild();
                    if (addressDataObject != null) {
                        viewCreator.showAddressSelectionDialog(addressDataObject.getElement());
                    }
                }
            }
        }
    };
    FillrFormListListener viewActionListener = new FillrFormListListener() {
        @Override
        public void onAddressSelectionFinished(ExtensionDataObject dataObject) {

        }

        @Override
        public void onAddressSelectionCanceled(ExtensionDataObject dataObject, boolean manual) {
            // A manual cancel keeps the new entry so the user can type it in; any other cancel
            // drops empty elements and rebuilds without auto-adding.
            if (arraySelectionPresenter != null && !manual) {
                arraySelectionPresenter.cleanupEmptyElements();
                initSelectionView(false);
            }
        }

        @Override
        public void onDoneClicked(ExtensionDataObject dataObject) {
            // The cast assumes the host activity is a FillrBaseFormApproveActivity; another host
            // would throw ClassCastException here.
            FillrBaseFormApproveActivity formActivity = (FillrBaseFormApproveActivity) getActivity();
            if (formActivity != null) {
                formActivity.selectAndShowFillView();
            }
        }

        @Override
        public void onArrayClicked(ExtensionDataObject dataObject) {

        }

        @Override
        public void onTitleLongPress(final ExtensionDataObject extensionDataObject) {
            // Entries the presenter marks as not deletable ignore the long press; otherwise a
            // confirmation dialog decides.
            if (arraySelectionPresenter.canDataObjectBeDeleted(extensionDataObject)) {

                DialogUtil.showConfirmationDialog(getActivity(),
                        getString(R.string.remove_array, extensionDataObject.getElement().getDisplayName()),
                        getString(R.string.array_delete_confirmation),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button deletes and rebuilds; any other button
                                // just closes the dialog.
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    arraySelectionPresenter.processDeleteDataObject(extensionDataObject);
                                    initSelectionView(false);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        }

        @Override
        public void onArraySelected() {
            if (fillrArraySelectionListener != null) {
                // The listener receives null if no adapter has been built yet.
                fillrArraySelectionListener.onArraySelected(viewCreator == null ? null : viewCreator.getCurrentSelection());
            }
        }

        @Override
        public void onFocusChanged() {

        }

        @Override
        public void userEditingField(boolean isUserEditing, boolean canInput) {
            // The add button is hidden while the user edits, and the change is skipped when the
            // fragment is not visible.
            if (isVisible() && addArray != null) {
                if (isUserEditing) {
                    addArray.hide();
                } else {
                    addArray.show();
                }
            }

        }

        @Override
        public void updateMissingFormFields() {

        }

        @Override
        public void onTitleViewCollapsed() {
            // Collapsing a title drops empty elements, and the rebuild passes false so an empty
            // list is not refilled automatically.
            arraySelectionPresenter.cleanupEmptyElements();
            initSelectionView(false);
        }
    };

    /**
     * Waits 350 ms, then expands by path key only when the element is not itself an address; the
     * flag is cleared at once rather than in the runnable, which stops other pending expansions.
     */
    private void expandAddress(final Element addressElement) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!addressElement.isAddress()) {
                    viewCreator.expandUsingElementPath(addressElement.getPathKey());
                }
            }
        }, 350);
        shouldExpandView = false;
    }

    /**
     * Rebuilds the whole list; checkPinnedValue true lets an empty list start an add, while
     * cancel, delete and collapse pass false to avoid that.
     */
    private void initSelectionView(boolean checkPinnedValue) {
        // Any call made before the presenter is ready, or while the fragment is hidden or
        // detached, does nothing.
        if (arraySelectionPresenter.readyToBeShown() && isVisible() && isAdded()) {
            if (arraySelectionPresenter.canAddNewElement()) {
                addArray.show();
            } else {
                addArray.hide();
            }
            final ArrayList<ExtensionDataObject> arrayElements = arraySelectionPresenter.createFieldsList();
            ExtensionDataObject dataObject = arraySelectionPresenter.selectedDataObject();
            // The old adapter's selected row carries over to the new one; -1 means no previous
            // adapter, and the restore step skips it.
            int currentIndex = -1;
            if (viewCreator != null) {
                currentIndex = viewCreator.getCurrentSelectedIndex();
            }

            // The 10 passed here is the same request code that onActivityResult checks before
            // handling a result.
            viewCreator = new FillViewAdapter(getActivity(), this, 10 );
            viewCreator.level = 2;
            viewCreator.setIsInSelectionMode();

            viewCreator.inflateGroupAndChildElements(arrayElements, dataObject, parentContainer);

            if (currentIndex >= 0) {
                viewCreator.setSelectedIndex(currentIndex);
            }

            viewCreator.setFillrFormListListener(viewActionListener);
            // Keeps the add button out of the way while a field is being edited.
            viewCreator.setTextChangeListener(new FillrBaseAdapter.OnTextChangeListener() {
                @Override
                public void onUserEditingFinished() {
                    if (addArray != null) {
                        addArray.show();
                    }
                }

                @Override
                public void onUserEditingStarted() {
                    if (addArray != null) {
                        addArray.hide();
                    }
                }
            });

            if (missingFields != null) {
                viewCreator.setHighlightMissingFields(missingFields);
            }

            // This runs after inflating because its expansions act on the new adapter.
            prepareViewsForInput(arrayElements, checkPinnedValue);
            updateTitle();
        }
    }

    /**
     * Picks at most one action, in order: an empty list with checkPinnedValue starts an add; an
     * address array whose selection has no data opens that element; a single element without
     * default data expands after 600 ms; otherwise non-empty missing fields expand the selected
     * group after 600 ms.
     */
    private void prepareViewsForInput(ArrayList<ExtensionDataObject> arrayElements, boolean checkPinnedValue) {
        if (arrayElements.size() == 0 && checkPinnedValue){
            // Behaves as a tap on the add button, which on success rebuilds with checkPinnedValue
            // true.
            onAddArrayClicked.onClick(addArray);
        }
        else if (arraySelectionPresenter.isAddress() && !arraySelectionPresenter.currentSelectionHasData()) {
            shouldExpandView = false;
            expandAddress(arraySelectionPresenter.getDataObject().getElement());
        } else if (arrayElements.size() ==1 && !arraySelectionPresenter.defaultElementHasData()){
            // The flag is checked when the runnable fires, not now, so an earlier expansion or
            // refreshView clearing it cancels this one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shouldExpandView) {
                        shouldExpandView = false;
                        viewCreator.expandLastArrayGroup();
                    }
                }
            }, 600);
        } else if (missingFields != null && missingFields.size() > 0) {
            // The flag is cleared before posting here, so a later rebuild cannot queue a second
            // expansion.
            if (shouldExpandView) {
                shouldExpandView = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads viewCreator when the runnable fires, so it acts on whichever
                        // adapter is current by then.
                        viewCreator.expandGroup(viewCreator.getCurrentSelectedIndex());
                    }
                }, 600);
            }
        }
    }

    private void updateTitle() {
        // The header is the choose-your-array string with the presenter's display name inserted.
        String header = getString(R.string.choose_your_array, arraySelectionPresenter.displayName());

        getSDKProfileActivity().setHeaderTitle(header);
    }

    /**
     * Writes the current selection and its index for the activity's domain into the presenter,
     * then returns the presenter's map; it needs an adapter to have been built.
     */
    public HashMap<String, ExtensionDataObject> getSelectedEntries() {
        String domain = getSDKProfileActivity().getDomain();
        ExtensionDataObject dataObject = viewCreator.getCurrentSelection();
        int selectedIndex = viewCreator.getCurrentSelectedIndex();
        arraySelectionPresenter.setSelection(domain, dataObject, selectedIndex);
        return arraySelectionPresenter.getSelectedEntries();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled only for request code 10 with data and a built adapter, passing the
        // "element.value" and "element.key" extras to moveToNextField.
        if (requestCode == 10 && data != null && viewCreator != null) {
            String value = data.getStringExtra("element.value");
            String key = data.getStringExtra("element.key");
            viewCreator.moveToNextField(value, key);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // The arguments bundle must be present; "editing.element" and "selectedEntries" are read
        // without checks, and "missing.fields" is optional.
        ExtensionDataObject editingObject = (ExtensionDataObject) bundle.getSerializable("editing.element");
        HashMap<String, ExtensionDataObject> selectedEntries = (HashMap<String, ExtensionDataObject>) bundle.getSerializable("selectedEntries");

        if(bundle.containsKey("missing.fields")) {
            missingFields = (HashMap<String, Element>) bundle.getSerializable("missing.fields");
        }

        // The presenter reads and writes through the shared ProfileStore_ instance for this
        // context.
        arraySelectionPresenter = new FillrArraySelectionPresenter(getContext(), ProfileStore_.getInstance_(getContext()));
        arraySelectionPresenter.setDataObjectAndSelectedEntries(editingObject, selectedEntries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_quatalor_array_selection2_fragment, container, false);

        parentContainer = (LinearLayout) view.findViewById(R.id.main_container);
        addArray = (FloatingActionButton) view.findViewById(R.id.btnAddArray);
        // onAddArrayClicked is wired here, once the view exists.
        addArray.setOnClickListener(onAddArrayClicked);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (arraySelectionPresenter != null) {
            // Empty elements are dropped on destroy as well as on cancel and collapse; the null
            // check covers an onCreate that did not finish.
            arraySelectionPresenter.cleanupEmptyElements();
        }
    }

    @Override
    public void onManualEntry(Element element) {
        // Expands the group for the element's path when the user picks manual entry; it is ignored
        // before the first build.
        if (viewCreator != null && element != null) {
            viewCreator.expandUsingElementPath(element.getPathKey());
        }
    }

    @Override
    public void onNextPressed() {
        // Same hand-off as onArraySelected, with null if no adapter exists.
        if (fillrArraySelectionListener != null) {
            fillrArraySelectionListener.onArraySelected(viewCreator == null ? null : viewCreator.getCurrentSelection());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (viewCreator != null) {
            // Closes any dialog the adapter has open so it is not left showing while the fragment
            // is paused.
            viewCreator.dismissDialog();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        HelperFunctions.hideKeyboard(getContext(), view);

        // The flag is true only for the first build, so the initial list can expand a group
        // automatically.
        shouldExpandView = true;
        initSelectionView(true);
    }

    @Override
    public void refreshView() {
        // A refresh rebuilds without automatic expansion but can still start an add if the list is
        // empty.
        shouldExpandView = false;
        initSelectionView(true);
    }

    /**
     * Stores the listener that onArraySelected and onNextPressed report to; until it is set,
     * selections are dropped.
     */
    public void setFillrFormListListener(FillrArraySelectionListener fillrArraySelectionListener) {
        this.fillrArraySelectionListener = fillrArraySelectionListener;
    }

    public interface FillrArraySelectionListener {
        /**
         * selectedArray is null when no adapter had been built at the time of selection.
         */
        void onArraySelected(ExtensionDataObject selectedArray);
    }
}
