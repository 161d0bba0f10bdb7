// Stand-in for net.oneformapp.schema.Element of the autofill SDK core (no registry serves it), written
// from its callers in com.quatalor: one node of the profile schema, addressed by a dotted path key.
package net.oneformapp.schema;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A schema node. getFormattedPathKey() is the path without array indexes
 * ("CreditCards.CreditCard.Number"); getPathKey() is the path of one array entry once
 * alterPathForArrays has been applied ("CreditCards.CreditCard[1].Number").
 * Values handed around with form data may be JSON strings {"value", "form_namespace",
 * "profile_namespace"}; the extract* helpers read them.
 */
public class Element implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    private static final String KEY_VALUE = "value";
    private static final String KEY_FORM_NAMESPACE = "form_namespace";
    private static final String KEY_PROFILE_NAMESPACE = "profile_namespace";

    private final String formattedPathKey;
    /** Formatted path of the array this element is or sits in; null outside arrays. */
    private final String arrayPathKey;
    /** True when the element holds a value of its own (containers only group children). */
    private final boolean field;
    private String pathKey;
    private ArrayList<Element> children = new ArrayList<>();
    private String elementValue;
    private String formKey;
    private String profilePath;
    private int selectedIndex;

    Element(String formattedPathKey, String arrayPathKey, boolean field) {
        this.formattedPathKey = formattedPathKey;
        this.pathKey = formattedPathKey;
        this.arrayPathKey = arrayPathKey;
        this.field = field;
    }

    void addChild(Element child) {
        children.add(child);
    }

    public boolean isField() {
        return field;
    }

    public String getArrayPathKey() {
        return arrayPathKey;
    }

    public String getPathKey() {
        return pathKey;
    }

    public String getFormattedPathKey() {
        return formattedPathKey;
    }

    public String getParentPathKey() {
        int dot = pathKey.lastIndexOf('.');
        return dot < 0 ? null : pathKey.substring(0, dot);
    }

    /** The last path segment with its words split: "PostalCode" gives "Postal Code". */
    public String getDisplayName() {
        String name = formattedPathKey.substring(formattedPathKey.lastIndexOf('.') + 1);
        return name.replaceAll("([a-z])([A-Z])", "$1 $2");
    }

    public List<Element> getChildElements() {
        return children;
    }

    public Element getFirstChildElement() {
        return children.isEmpty() ? null : children.get(0);
    }

    public boolean isFieldArray() {
        return arrayPathKey != null;
    }

    public boolean isAddress() {
        return formattedPathKey.startsWith("AddressDetails");
    }

    public boolean isPassword() {
        return formattedPathKey.startsWith("Passwords.");
    }

    /** Passwords and card data are never kept in form history. */
    public boolean shouldStoreInHistory() {
        return field && !isPassword() && !formattedPathKey.startsWith("CreditCards.");
    }

    /** This schema has no choice groups, so no element is a single selection. */
    public boolean isSingleSelection() {
        return false;
    }

    public Element getSelectableElement(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getElementValue() {
        return elementValue;
    }

    public void setElementValue(String elementValue) {
        this.elementValue = elementValue;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    /** Points this element and its children at array entry {@code index}. */
    public void alterPathForArrays(int index) {
        if (arrayPathKey == null) {
            return;
        }
        pathKey = arrayPathKey + "[" + index + "]" + formattedPathKey.substring(arrayPathKey.length());
        for (Element child : children) {
            child.alterPathForArrays(index);
        }
    }

    @Override
    public Element clone() {
        try {
            Element copy = (Element) super.clone();
            copy.children = new ArrayList<>();
            for (Element child : children) {
                copy.children.add(child.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The descendant of {@code root} (or root itself) whose path, indexes ignored, is {@code path}. */
    public static Element findLeafElement(Element root, String path) {
        if (root == null || path == null) {
            return null;
        }
        if (root.formattedPathKey.equals(ProfileManager.getFormattedPathKey(path))) {
            return root;
        }
        for (Element child : root.children) {
            Element found = findLeafElement(child, path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The plain value of a JSON-wrapped form value; a plain string comes back unchanged. */
    public static String extractFieldValue(String json) {
        JSONObject object = parse(json);
        return object == null ? json : object.optString(KEY_VALUE, null);
    }

    public static String extractFormNamepsaceKey(String json) {
        JSONObject object = parse(json);
        return object == null ? null : object.optString(KEY_FORM_NAMESPACE, null);
    }

    public static String extractProfileNamespaceKey(String json) {
        JSONObject object = parse(json);
        return object == null ? null : object.optString(KEY_PROFILE_NAMESPACE, null);
    }

    private static JSONObject parse(String json) {
        if (json == null || !json.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
