package com.quatalor.browsersdk.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.ProfileManager;
import net.oneformapp.schema.Schema_;

public class DAOUtility {
    /**
     * Only array fields are changed. A negative index means none was found in the form key, so the
     * path is left as it is.
     */
    private static void addElementIndex(Map.Entry<String, String> entry, Element element) {
        if(element.isFieldArray()) {
            int index  = ProfileManager.extractIndex(entry.getKey());
            if (index >= 0) {
                element.alterPathForArrays(index);
            }
        }
    }

    /**
     * Returns the profile's nickname for the password's sibling NickName element. Returns null
     * when the parent element is missing or no nickname is stored.
     */
    private static String getNickname(Context context,
                                      Schema_ schemaInstance,
                                      HashMap<String, Element> fieldMap, Map.Entry<String, String> entry, Element element) {

        Element parentElement = schemaInstance.getElement(element.clone().getParentPathKey());
        if (null == parentElement) return null;

        // getNicknamePath alters the path of the element it is given, so it receives a clone
        // rather than the schema's element.
        String newKey = getNicknamePath(entry, parentElement.clone());
        ProfileStore_ ms = ProfileStore_.getInstance_(context);
        String nickName = ms.getData(newKey);
        if (nickName != null) return nickName;
        return null;
    }

    /**
     * Looks for the path of nickname element given the current password value map entry
     * @param entry containing namespace and value key pair from the form data
     * @param cloned cloned element of one path from the form data
     * @return path in string of the sibling nickname element given the current password value map entry(for checking in the profile data)
     */
    private static String getNicknamePath(Map.Entry<String, String> entry, Element cloned) {
        String profile_path_of_selected_options = Element.extractProfileNamespaceKey(entry.getValue());
        int index = ProfileManager.extractIndex(profile_path_of_selected_options);
        // An index of -1 (none found) maps to slot 0, so uninitialized passwords use the first
        // array entry.
        int this_index = -1 == index ? 0 : index;        //Uninitialized passwords
        if (this_index >= 0) {
            cloned.alterPathForArrays(this_index);
        }
        String path_string = "Passwords.Password" + "." + "NickName";
        Element nickname = Element.findLeafElement(cloned, path_string);
        return nickname.getPathKey();
    }

    /**
     * Remove the extra details from the Elements tags and just keep the value for further usage
     * Has to be done as we are using the same object in some places
     */
    public static HashMap<String, Element> removeExtraJSONInfo(HashMap<String, Element> elementHashMap) {
        HashMap<String, Element> cleanValueHashMap = new HashMap<>();

        if (elementHashMap != null) {
            for (Map.Entry<String, Element> entry : elementHashMap.entrySet()) {
                Element element = entry.getValue();
                // The raw JSON is read once before setElementValue overwrites it. The form key and
                // profile path are both extracted from this original string.
                String jsonValue = element.getElementValue();
                String fieldValue = Element.extractFieldValue(jsonValue);
                element.setElementValue(fieldValue);
                element.setFormKey(Element.extractFormNamepsaceKey(jsonValue));
                element.setProfilePath(Element.extractProfileNamespaceKey(jsonValue));
                cleanValueHashMap.put(entry.getKey(), element);
            }
        }

        return cleanValueHashMap;
    }

    /**
     * Remove the extra details from the values of HashMap and just keep the value for further usage
     * Has to be done as we are using the same object in some places. Unlike removeExtraJSONInfo(), this method doesn't
     * handle the Element class. The purpose of this method is to deal with value instead of Element
     */
    public static HashMap<String, String> removeExtraJSONInfoFromValue(Map<String, String> elementHashMap) {
        HashMap<String, String> cleanValueHashMap = new HashMap<>();

        if (elementHashMap != null) {
            for (Map.Entry<String, String> entry : elementHashMap.entrySet()) {
                String json = entry.getValue();
                String fieldValue = Element.extractFieldValue(json); // method is taken from Element class, but can be used here
                cleanValueHashMap.put(entry.getKey(), fieldValue);
            }
        }

        return cleanValueHashMap;
    }

    /**
     * We may have some fields on webpage which shouldn't be stored in History, so we have to remove that fields.
     *
     * 1) Only fields that may be stored in history, or are passwords, are put in fieldMap
     * 2) All the fields with name like "Passwords.Password" will return sibling NickName instead of encrypted value
     * from profile
     */
    public static void removeFieldsNotRequiredInHistory(Context context,
                                                        Schema_ schemaInstance,
                                                        HashMap<String, Element> fieldMap,
                                                        Set<Map.Entry<String, String>> formDataValues) {
        // check whether field is allowed to be stored in db / history
        for (Map.Entry<String, String> entry : formDataValues) {
            String stripedFormKey = ProfileManager.getFormattedPathKey(entry.getKey());
            Element element = schemaInstance.getElement(stripedFormKey);
            if (element == null) {
                continue;
            }

            // The clone is modified below so the schema's shared element keeps its value and path.
            Element clonedElement = element.clone();

            if (clonedElement.shouldStoreInHistory() ||
                    clonedElement.isPassword()) {
                String value = entry.getValue();

                // The password value is never stored; it is replaced by the nickname, which may be
                // null.
                if (clonedElement.isPassword()) {
                    value = getNickname(context, schemaInstance, fieldMap, entry, clonedElement);
                }

                clonedElement.setElementValue(value);
                // Called after the value is set, and adjusts the clone's path to the array index
                // in the form key.
                addElementIndex(entry, clonedElement);
                fieldMap.put(entry.getKey(), clonedElement);
            }
        }
    }
}
