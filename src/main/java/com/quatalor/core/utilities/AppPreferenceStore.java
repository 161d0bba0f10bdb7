/*
 * Keeps app settings and small pieces of state in one SharedPreferences store, taken either from
 * the app's default store for a Context or passed in directly. Most accessors fall back to a fixed
 * value when the store is null, and boolean getters use a per-key default when the key was never
 * written. Besides plain flags and strings, it keeps a set of one-entry JSON strings that map a
 * namespace to a profile path. It also preselects an array index: an explicit index saved per
 * profile path and namespace wins; otherwise the namespace's most heavily weighted index is used.
 * Weights grow in addWeightToArraySelection and are wiped for a namespace once
 * clearExistingArrayWeight sees the same index chosen three times in a row.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quatalor.core.ErrorReportHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferenceStore {
    private static final String F_HAS_PASSCODE = "F_HAS_PASSCODE";
    private static final String F_HAS_COMPLETED_SIGNUP = "F_HAS_COMPLETED_SIGNUP";
    private static final String F_LANG_SPEC_SCHEMA_DOWNLOADED = "F_LANG_SPEC_SCHEMA_DOWNLOADED";
    private static final String F_CREATED_DEFAULT_PIN = "F_CREATED_DEFAULT_PIN";
    private static final String F_USE_GENERATED_PIN = "F_USE_GENERATED_PIN";
    private static final String F_HAS_CREDIT_CARD_SECURITY_PROMPT = "F_HAS_CREDIT_CARD_SECURITY_PROMPT";
    private static final String F_PROF_IMAGE_PATH = "F_PROF_IMAGE_PATH";
    private static final String F_INITIAL_DATA = "F_INITIAL_DATA";
    private static final String F_NUMBER_OF_FORMS_FILLED = "F_NUMBER_OF_FORMS_FILLED";
    private static final String F_EMPTY_FIELDS_NOTIFY = "F_EMPTY_FIELDS_NOTIFY";
    private static final String F_AUTOFILL_SERVICE_ENABLED = "F_AUTOFILL_SERVICE_ENABLED";
    private static final String F_FEEDBACK_FORM = "F_FEEDBACK_FORM";
    private static final String F_CAPTURE_PASSWORD = "F_CAPTURE_PASSWORD";
    private static final String F_SHOW_PASSWORD_PROMPT = "F_SHOW_PASSWORD_PROMPT";
    private static final String F_CAPTURE_CREDIT_CARD = "F_CAPTURE_CREDIT_CARD";
    private static final String F_SHOW_CREDIT_CARD_PROMPT = "F_SHOW_CREDIT_CARD_PROMPT";
    private static final String F_LAST_MAPPING_REQUEST_META = "F_LAST_MAPPING_REQUEST_META";
    private static final String F_LAST_CREATED_ARRAYS = "F_LAST_CREATED_ARRAYS";
    private static final String F_USER_DATA_IMPORT_LOGGED_EVENTS = "F_USER_DATA_IMPORT_LOGGED_EVENTS";
    /**
     * Prefix for explicit selections; the full key is this prefix, the profile path, "_" and the
     * translated namespace, so path "p" with namespace "n" gives "ArrayIndex_p_n".
     */
    private static final String F_ARRAY_PRESELECTION_INDEX = "ArrayIndex_";
    /**
     * Weight keys append an extra "_" before the namespace, so namespace "n" gives
     * "ArrayIndex_Weight__n" (two underscores), which is the key getWeightedArrayIndex reads back.
     */
    private static final String F_ARRAY_PRESELECTION_WEIGHT = "ArrayIndex_Weight_";
    /**
     * Key prefix for the repeat counter of clearExistingArrayWeight; with its appended "_",
     * namespace "n" gives "ArrayIndex_Last_Used_n".
     */
    private static final String F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT = "ArrayIndex_Last_Used";
    /**
     * Can be null only through the SharedPreferences constructor; the null guards in most methods
     * exist for that case, but the array-selection, import-logging and clear methods need it
     * non-null.
     */
    private SharedPreferences mPreferences;
    /**
     * Uses the process-wide default preferences file, so every instance built from any Context
     * shares the same keys and values.
     */
    public AppPreferenceStore(Context context){
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    public AppPreferenceStore(SharedPreferences sharedPreferences){
        mPreferences = sharedPreferences;
    }

    /**
     * Returns 0 both when no form count was ever stored and when there is no store.
     */
    public int getCountOfFormsFilled(){
        int value = 0;
        if(mPreferences != null){
            value = mPreferences.getInt(F_NUMBER_OF_FORMS_FILLED,0);
        }
        return value;
    }

    /**
     * Read-modify-write: a stored 4 becomes 5; with no stored value the first call writes 1.
     * commit writes synchronously, so the new count is on disk when this returns.
     */
    public void incrementFormsFilled(){
        if(mPreferences != null){
            int value = mPreferences.getInt(F_NUMBER_OF_FORMS_FILLED,0);
            Editor prefEdit = mPreferences.edit();
            prefEdit.putInt(F_NUMBER_OF_FORMS_FILLED,value+1);
            prefEdit.commit();
        }
    }

    /**
     * Removes every key in the store, including array selections and weights, not just the flags
     * defined here; it needs a non-null store.
     */
    public void clearPreferences()
    {
        Editor prefEdit = mPreferences.edit();
        prefEdit.clear();
        prefEdit.commit();
    }

    /**
     * apply updates memory at once and persists in the background, so a following
     * getSchemaLanguage on this store already sees the value.
     */
    public void storeSchemaLanguage(String language){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putString(F_LANG_SPEC_SCHEMA_DOWNLOADED, language);
            prefEdit.apply();
        }
    }

    /**
     * Null means no language was ever stored or there is no store.
     */
    public String getSchemaLanguage(){
        String value = null;
        if(mPreferences != null){
            value = mPreferences.getString(F_LANG_SPEC_SCHEMA_DOWNLOADED,null);
        }
        return value;
    }

    public void markSignUpCompleted(boolean signUpCompleted){
        if(mPreferences != null){
            Editor editor = mPreferences.edit();
            editor.putBoolean(F_HAS_COMPLETED_SIGNUP, signUpCompleted);
            editor.commit();
        }
    }

    public void setAutofillServiceEnabled(boolean enabled) {
        if(mPreferences != null){
            Editor editor = mPreferences.edit();
            editor.putBoolean(F_AUTOFILL_SERVICE_ENABLED, enabled);
            editor.commit();
        }
    }

    /**
     * Off by default: false both for a missing key and for a null store.
     */
    public boolean isAutofillServiceEnabled() {
        if(mPreferences != null){
            return mPreferences.getBoolean(F_AUTOFILL_SERVICE_ENABLED, false);
        }
        return false;
    }

    public boolean isSignUpCompleted(){
        boolean signUpCompleted = false;
        if(mPreferences != null){
            signUpCompleted = mPreferences.getBoolean(F_HAS_COMPLETED_SIGNUP, false);
        }
        return signUpCompleted;
    }
    /**
     * Written with commit so the PIN flag is persisted before this returns; hasPinSetup reads the
     * same key with a default of false.
     */
    public void storePasscodePrefs(boolean hasPS){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_HAS_PASSCODE, hasPS);
            prefEdit.commit();
        }
    }
    public boolean hasPinSetup(){
        boolean hasPassCode = false;
        if(mPreferences != null){
            hasPassCode = mPreferences.getBoolean(F_HAS_PASSCODE, false);
        }
        return hasPassCode;
    }

    /**
     * Sets the flag read by isDefaultPin.
     */
    public void setSDKCreatedDefaultPIN(boolean hasCreatedDefault){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_CREATED_DEFAULT_PIN, hasCreatedDefault);
            prefEdit.commit();
        }
    }

    /**
     * Sets the flag read by isGeneratedPin; the parameter is stored as-is.
     */
    public void setUseGeneratedPin(boolean show){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_USE_GENERATED_PIN, show);
            prefEdit.commit();
        }
    }

    /**
     * Stored false hides the feedback form; sholdShowFeedbackForm treats a never-written key as
     * true.
     */
    public void setFeedbackFormShow(boolean show){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_FEEDBACK_FORM, show);
            prefEdit.commit();
        }
    }

    /**
     * Persisted with apply; isEmptyFieldsNotify defaults to true until false is stored here.
     */
    public void setEmptyFieldsNotify(boolean show){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_EMPTY_FIELDS_NOTIFY, show);
            prefEdit.apply();
        }
    }

    /**
     * Defaults to true both for a missing key and for a null store, so the form shows until
     * setFeedbackFormShow(false) runs.
     */
    public boolean sholdShowFeedbackForm(){
        boolean isSDKDefault = true;
        if(mPreferences != null){
            isSDKDefault = mPreferences.getBoolean(F_FEEDBACK_FORM, true);
        }
        return isSDKDefault;
    }

    /**
     * A never-written key counts as true, but a null store gives false, so capture is only enabled
     * when a store exists. doNotCapturePasswordValue flips it off, and
     * resetCaptureValuesPreferences removes it, which restores true.
     */
    public boolean shouldCapturePasswordValue(){
        if(mPreferences != null){
            return mPreferences.getBoolean(F_CAPTURE_PASSWORD, true);
        }
        return false;
    }

    public void doNotCapturePasswordValue(){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_CAPTURE_PASSWORD, false);
            prefEdit.commit();
        }
    }

    /**
     * Same defaults as shouldCapturePasswordValue: true when unset, false without a store.
     */
    public boolean shouldShowPasswordPrompt(){
        if(mPreferences != null){
            return mPreferences.getBoolean(F_SHOW_PASSWORD_PROMPT, true);
        }
        return false;
    }

    public void doNotShowPasswordPromptAgain(){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_SHOW_PASSWORD_PROMPT, false);
            prefEdit.commit();
        }
    }

    /**
     * True until doNotCaptureCreditCardValue stores false; false without a store.
     */
    public boolean shouldCaptureCreditCardValue(){
        if(mPreferences != null) {
            return mPreferences.getBoolean(F_CAPTURE_CREDIT_CARD, true);
        }
        return false;
    }

    public void doNotCaptureCreditCardValue(){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_CAPTURE_CREDIT_CARD, false);
            prefEdit.commit();
        }
    }

    /**
     * True until doNotShowCreditCardPromptAgain stores false; false without a store.
     */
    public boolean shouldShowCreditCardPrompt(){
        if(mPreferences != null){
            return mPreferences.getBoolean(F_SHOW_CREDIT_CARD_PROMPT, true);
        }
        return false;
    }

    /**
     * Removing the four keys restores their "true when unset" defaults instead of writing true
     * explicitly.
     */
    public void resetCaptureValuesPreferences(){
        if(mPreferences != null) {
            Editor prefEdit = mPreferences.edit();
            prefEdit.remove(F_CAPTURE_PASSWORD);
            prefEdit.remove(F_SHOW_PASSWORD_PROMPT);
            prefEdit.remove(F_CAPTURE_CREDIT_CARD);
            prefEdit.remove(F_SHOW_CREDIT_CARD_PROMPT);
            // resetWeightedArraySelection uses its own editor and commits immediately, so weights
            // are cleared before this editor's removals are committed below.
            resetWeightedArraySelection();
            prefEdit.commit();
        }
    }

    public void doNotShowCreditCardPromptAgain(){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_SHOW_CREDIT_CARD_PROMPT, false);
            prefEdit.commit();
        }
    }

    /**
     * Unlike most getters, a null store gives true here, while a missing key gives false.
     */
    public boolean isDefaultPin(){
        if(mPreferences != null) {
            return mPreferences.getBoolean(F_CREATED_DEFAULT_PIN, false);
        }
        return true;
    }

    /**
     * True both when unset and without a store.
     */
    public boolean isEmptyFieldsNotify(){
        if(mPreferences != null) {
            return mPreferences.getBoolean(F_EMPTY_FIELDS_NOTIFY, true);
        }
        return true;
    }

    /**
     * A null store gives true, a missing key gives false, matching isDefaultPin.
     */
    public boolean isGeneratedPin(){
        if(mPreferences != null) {
            return mPreferences.getBoolean(F_USE_GENERATED_PIN, false);
        }
        return true;
    }

    /**
     * True both when unset and without a store; creditcardSecurityPrompt sets the value.
     */
    public boolean isCreditCardPromptOn(){
        if(mPreferences != null) {
            return mPreferences.getBoolean(F_HAS_CREDIT_CARD_SECURITY_PROMPT, true);
        }
        return true;
    }

    public void creditcardSecurityPrompt(boolean CreditCardPrompt){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putBoolean(F_HAS_CREDIT_CARD_SECURITY_PROMPT, CreditCardPrompt);
            prefEdit.apply();
        }
    }

    /**
     * Only the path string is stored; nothing here reads or checks the file it names.
     */
    public void storeProfileImagePath(String imagePath){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putString(F_PROF_IMAGE_PATH, imagePath);
            prefEdit.apply();
        }
    }

    public String getProfileImagePath(){
        String imagePath = null;
        if(mPreferences != null){
            imagePath = mPreferences.getString(F_PROF_IMAGE_PATH,null);
        }
        return imagePath;
    }

    /**
     * After removal, getProfileImagePath returns null again.
     */
    public void removeProfileImagePath(){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.remove(F_PROF_IMAGE_PATH);
            prefEdit.apply();
        }
    }

    /**
     * Stores the given string whole and replaces any earlier value under the same key.
     */
    public void storeSignUpData(String userMetaData) {
        if(mPreferences != null){
            Editor editor = mPreferences.edit();
            editor.putString(F_INITIAL_DATA,userMetaData);
            editor.commit();
        }
    }

    /**
     * Returns exactly what storeSignUpData stored, or null if it never ran or there is no store.
     */
    public String getSignedUpData() {
        String edata = null;
        if(mPreferences != null){
            edata = mPreferences.getString(F_INITIAL_DATA,null);
        }
        return edata;
    }

    /**
     * Written with commit, so the data is persisted before this returns; getMappingRequestMetaData
     * reads it back.
     */
    public void setMappingRequestData(String data){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putString(F_LAST_MAPPING_REQUEST_META, data);
            prefEdit.commit();
        }
    }

    public String getMappingRequestMetaData(){
        String metaData = null;
        if(mPreferences != null){
             metaData = mPreferences.getString(F_LAST_MAPPING_REQUEST_META, null);
        }
        return metaData;
    }

    /**
     * Replaces the whole set under the key that the namespace/profile-path helpers below also
     * edit, dropping any entries they added.
     */
    public void setListOfCreatedArrays(HashSet<String> values){
        if(mPreferences != null){
            Editor prefEdit = mPreferences.edit();
            prefEdit.putStringSet(F_LAST_CREATED_ARRAYS, values);
            prefEdit.commit();
        }
    }

    /**
     * Returns null, not an empty set, when nothing is stored. The returned instance comes from
     * SharedPreferences and must not be modified, which is why the helpers below copy it.
     */
    public Set<String> getListCreatedArrays(){
        Set<String> savedArr = null;
        if(mPreferences != null){
            savedArr =  mPreferences.getStringSet(F_LAST_CREATED_ARRAYS, null);
        }
        return savedArr;
    }

    /**
     * Each entry is a one-key JSON object serialized to a string, such as {"n":"p"} for namespace
     * "n" and path "p". Because the collection is a set, adding the same pair twice keeps a single
     * entry.
     */
    public void addProfilePathPreferenceForNamespace(String namespace, String profilePath) throws JSONException{
        if(mPreferences != null) {
            Set<String> createdArrays = getListCreatedArrays();
            // Copies into a new HashSet because Android's getStringSet result must not be edited
            // in place; null becomes an empty set.
            createdArrays = createdArrays == null ? new HashSet<String>() : new HashSet<String>(createdArrays);
            JSONObject json = new JSONObject();
            json.put(namespace, profilePath);
            createdArrays.add(json.toString());
            Editor prefEdit = mPreferences.edit();
            prefEdit.putStringSet(F_LAST_CREATED_ARRAYS, createdArrays);
            prefEdit.apply();
        }
    }

    /**
     * Builds the same JSON string as the add method and removes only an exact string match. Every
     * call writes the set back, which stores an empty set when none existed before.
     */
    public void removeNamespaceForProfilePath(String namespace, String profilePath) throws JSONException{
        if(mPreferences != null){
            Set<String> createdArrays = getListCreatedArrays();
            createdArrays = createdArrays == null ? new HashSet<String>() : new HashSet<String>(createdArrays);
            JSONObject json = new JSONObject();
            json.put(namespace, profilePath);
            if(createdArrays.contains(json.toString())){
                createdArrays.remove(json.toString());
            }
            Editor prefEdit = mPreferences.edit();
            prefEdit.putStringSet(F_LAST_CREATED_ARRAYS, createdArrays);
            prefEdit.apply();
        }
    }

    /**
     * Never returns null: an absent key yields a new empty set.
     */
    public Set<String> getUserDataImportLoggedDataTypes(){
        return mPreferences.getStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, new HashSet<String>());
    }

    /**
     * Copies the stored set before adding, for the same reason as the created-arrays helpers; a
     * data type already present leaves the set unchanged. commit persists it synchronously.
     */
    public void addUserDataImportLoggedDataTypes(String dataType){
        Set<String> events = new HashSet<String>(mPreferences.getStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, new HashSet<String>()));
        events.add(dataType);
        Editor editor = mPreferences.edit();
        editor.putStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, events );
        editor.commit();
    }

    /**
     * The namespace is translated first, so callers pass the untranslated form and the key matches
     * what setSelectedArrayIndex wrote. Example: path "p" with namespace translating to "n" reads
     * "ArrayIndex_p_n".
     */
    public int getArrayIndex(String profilePath, String namespace) {
        StringBuilder preferenceKey = new StringBuilder();
        String mwNamespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(namespace);
        preferenceKey.append(F_ARRAY_PRESELECTION_INDEX);
        preferenceKey.append(profilePath);
        preferenceKey.append("_");
        preferenceKey.append(mwNamespace);
        int selectedIndex = mPreferences.getInt(preferenceKey.toString(), -1);
        // -1 marks a missing explicit selection; the weighted fallback can itself return -1 when
        // no weights exist, so callers can still get -1.
        if(selectedIndex == -1){
            selectedIndex = getWeightedArrayIndex(mwNamespace);
        }

        Log.d("Mapping Request", "array_score selected index: getting index for " + preferenceKey.toString() + selectedIndex + " | " + profilePath +"|"+ mwNamespace);

        return selectedIndex;
    }

    /**
     * Skips a null path and never adds weight; the four-argument form also rejects blank paths.
     */
    public void setSelectedArrayIndex(String profilePath, String namespace, int selectedIndex) {
        if(profilePath != null) {
            setSelectedArrayIndex(profilePath, namespace, selectedIndex, false);
        }
    }

    /**
     * Blank paths such as "  " are ignored, so no key of the form "ArrayIndex__n" is created.
     */
    public void setSelectedArrayIndex(String profilePath, String namespace, int selectedIndex, boolean shouldAddWeight) {
        if(profilePath == null || profilePath.trim().equals("")) return;
        String mwNamespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(namespace);
        Editor prefEdit = mPreferences.edit();
        String preferenceKey = F_ARRAY_PRESELECTION_INDEX + profilePath + "_" + mwNamespace;
        prefEdit.putInt(preferenceKey, selectedIndex);

        // Committed synchronously, so a following getArrayIndex sees the new explicit index.
        prefEdit.commit();

        if(shouldAddWeight){
            // Passes true because mwNamespace is already translated, so addWeightToArraySelection
            // must not translate it a second time.
            addWeightToArraySelection(mwNamespace, selectedIndex, true);
        }
    }

    /**
     * Weights are stored as a JSON object mapping index strings to counts. Example: stored
     * {"0":2,"1":1} with selectedIndex 1 becomes {"0":2,"1":2}; with selectedIndex 4 it becomes
     * {"0":2,"1":1,"4":1}.
     */
    public void addWeightToArraySelection(String namespace, int selectedIndex, boolean namespaceIsMiddlewaRe){
        StringBuilder preferenceKey = new StringBuilder();
        String mwNamespace = namespaceIsMiddlewaRe ? namespace : SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(namespace);
        preferenceKey.append(F_ARRAY_PRESELECTION_WEIGHT);
        preferenceKey.append("_");
        preferenceKey.append(mwNamespace);
        // Must run before the stored weights are read: it updates the repeat counter, and a true
        // result makes this method ignore the old weights and write only {"<index>":1} for this
        // namespace.
        boolean shouldReset = clearExistingArrayWeight(mwNamespace, selectedIndex);
        String jsonValue = null;
        if (!shouldReset) {
            jsonValue = mPreferences.getString(preferenceKey.toString(), null);
        }
        if (jsonValue != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonValue);
                int curr = 1;
                if(jsonObject.has(Integer.toString(selectedIndex))){
                    curr += jsonObject.getInt(Integer.toString(selectedIndex));
                }
                jsonObject.put(Integer.toString(selectedIndex), curr);
                jsonValue = jsonObject.toString();
            }catch (JSONException e){
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }else{
            Map<String, Integer> values = new HashMap<String, Integer>();
            values.put(Integer.toString(selectedIndex), 1);
            JSONObject jsonObject = new JSONObject(values);
            jsonValue = jsonObject.toString();
        }
        Log.d("array_score", preferenceKey.toString() + " | weighting -> " + jsonValue);

        Editor prefEdit = mPreferences.edit();
        prefEdit.putString(preferenceKey.toString(), jsonValue);
        prefEdit.apply();
    }

    /**
     * Clears weights and repeat counters for every namespace at once, scanning all keys by prefix;
     * explicit selections stored under "ArrayIndex_<path>_<namespace>" are kept.
     */
    public void resetWeightedArraySelection(){
        Editor editor = mPreferences.edit();
        Map<String, ?> checkIfFieldExistsMap = mPreferences.getAll();
        for(String key : checkIfFieldExistsMap.keySet()){
            if (key.startsWith(F_ARRAY_PRESELECTION_WEIGHT) || key.startsWith(F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * Drops only the explicit selection, so getArrayIndex then falls back to the namespace's
     * weights.
     */
    public void removeSelectedIndex(String profilePath, String namespace){
        if(profilePath != null) {
            String mwNamespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(namespace);
            Editor prefEdit = mPreferences.edit();
            prefEdit.remove(F_ARRAY_PRESELECTION_INDEX + profilePath + "_" + mwNamespace);
            prefEdit.apply();
        }
    }

    /**
     * Expects the already-translated namespace. Picks the index with the largest count, and on
     * ties keeps the key iterated first. Example: {"0":2,"3":5,"1":5} gives 3 when the keys
     * iterate in that order. Returns -1 when no weights are stored.
     */
    private int getWeightedArrayIndex(String namespace){
        String jsonValue = mPreferences.getString(F_ARRAY_PRESELECTION_WEIGHT + "_" + namespace, null);
        int mostWeightedIndex = -1;
        if (jsonValue != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonValue);
                Iterator<String> iterator = jsonObject.keys();
                int largestKey = 0;
                while (iterator.hasNext()){
                    String key = iterator.next();
                    int countValue = jsonObject.getInt(key);
                    // largestKey starts at 0, so the first key is always taken; later keys replace
                    // it only with a strictly larger count.
                    if(largestKey == 0 || countValue > largestKey){
                        mostWeightedIndex = Integer.valueOf(key);
                        largestKey = countValue;
                    }
                }
            }catch (JSONException e){
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }
        return mostWeightedIndex;
    }

    // Counts repeated use of an index; once it reaches 3 the count restarts and the weights should be reset.
    private boolean clearExistingArrayWeight(String namespace, int selectedIndex){
        // Keeps only the most recently chosen index and its consecutive count. Choosing 2 three
        // times stores {"2":1}, then {"2":2}, then sees 3, returns true and stores {"2":1} again.
        // Choosing a different index in between replaces the object with {"<new>":1}.
        boolean shouldReset = false;
        // A null namespace leaves the counter untouched and never triggers a reset.
        if(namespace == null) return shouldReset;
        StringBuilder key = new StringBuilder();
        key.append(F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT);
        key.append("_");
        key.append(namespace);
        String jsonString = mPreferences.getString(key.toString(), null);
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int count = 1;
                if(jsonObject.has(Integer.toString(selectedIndex))){
                    count += jsonObject.getInt(Integer.toString(selectedIndex));
                    if (count >= 3) {
                        //reset and clear
                        shouldReset = true;
                        count = 1;
                    }
                }else{
                    // A different index starts a fresh object, discarding the previous index's
                    // count.
                    jsonObject = new JSONObject();
                }
                jsonObject.put(Integer.toString(selectedIndex), count);
                jsonString = jsonObject.toString();
            }catch (JSONException e){
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }else{
            Map<String, Integer> values = new HashMap<>();
            values.put(Integer.toString(selectedIndex), 1);
            JSONObject jsonObject = new JSONObject(values);
            jsonString = jsonObject.toString();
        }
        Editor prefEdit = mPreferences.edit();
        prefEdit.putString(key.toString(), jsonString);
        // Committed synchronously, so the counter is already persisted when the caller reads
        // weights right after this returns.
        prefEdit.commit();
        return shouldReset;
    }
}
