/*
 * Serializable carrier that pairs a namespace string with a value and can also hold a schema
 * Element and a group key. The namespace getter can be redirected. When
 * setUseSelectedSubelement(true) has been called and the element allows a single selection, the
 * reported namespace comes from the currently selected sub-element instead of the stored one.
 */
package com.quatalor.browsersdk.model;

import com.quatalor.core.utilities.SchemaTranslation;

import java.io.Serializable;

import net.oneformapp.schema.Element;

public class ExtensionDataObject implements Serializable {

    private String mNamespace = null;
    private String mValue = null;
    private String groupKey = null;
    private Element element = null;
    private boolean useSelectedSubelement;

    public ExtensionDataObject(String namespace, String value){
        mNamespace = namespace;
        mValue = value;
    }

    public ExtensionDataObject(String namespace, String value, Element element) {
        this(namespace, value);
        this.element = element;
    }

    public Element getElement() {
        return element;
    }

    /**
     * Falls back to the stored namespace in four cases: the flag is off, no element is set, the
     * element is not single-selection, or no sub-element exists at the selected index. Otherwise
     * it returns the sub-element's path key with its array suffix stripped by SchemaTranslation.
     */
    public String getNamespace() {
        if (useSelectedSubelement && element != null && element.isSingleSelection()) {
            Element subElement = element.getSelectableElement(element.getSelectedIndex());
            if (subElement == null) {
                return mNamespace;
            }
            return SchemaTranslation.stripArraySuffix(subElement.getPathKey());
        }
        return mNamespace;
    }

    public String getValue() {
        return mValue;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setNamespace(String namespace){
        mNamespace = namespace;
    }

    public void setUseSelectedSubelement(boolean value) {
        useSelectedSubelement = value;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
