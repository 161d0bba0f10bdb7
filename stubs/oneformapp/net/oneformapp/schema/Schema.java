// Stand-in for net.oneformapp.schema.Schema of the autofill SDK core (no registry serves it), written
// from its callers in com.quatalor: the tree of profile Elements, looked up by path key.
package net.oneformapp.schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Built from lines "Prefix:Field1,Field2.Sub,...". A path segment ending in "[]" is an array;
 * every listed path is a field holding a value, and the segments above it become containers.
 */
public class Schema {

    private final Map<String, Element> elements = new LinkedHashMap<>();
    private final List<Element> rootElements = new ArrayList<>();
    private int totalCountFields;

    protected Schema(String[] definition) {
        for (String line : definition) {
            int colon = line.indexOf(':');
            String prefix = line.substring(0, colon);
            for (String leaf : line.substring(colon + 1).split(",")) {
                add(prefix + "." + leaf.trim());
            }
        }
    }

    private void add(String markedPath) {
        String[] segments = markedPath.split("\\.");
        StringBuilder path = new StringBuilder();
        String arrayPath = null;
        Element parent = null;
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            boolean array = segment.endsWith("[]");
            if (array) {
                segment = segment.substring(0, segment.length() - 2);
            }
            if (path.length() > 0) {
                path.append('.');
            }
            path.append(segment);
            if (array) {
                arrayPath = path.toString();
            }
            boolean last = i == segments.length - 1;
            Element element = elements.get(path.toString());
            if (element == null || (last && !element.isField())) {
                Element created = new Element(path.toString(), arrayPath, last);
                if (element != null) {
                    for (Element child : element.getChildElements()) {
                        created.addChild(child);
                    }
                    replace(parent, element, created);
                } else if (parent == null) {
                    rootElements.add(created);
                } else {
                    parent.addChild(created);
                }
                elements.put(path.toString(), created);
                element = created;
            }
            if (last) {
                totalCountFields++;
            }
            parent = element;
        }
    }

    private void replace(Element parent, Element old, Element created) {
        List<Element> siblings = parent == null ? rootElements : parent.getChildElements();
        siblings.set(siblings.indexOf(old), created);
    }

    /** The schema element for a path; array indexes in the key are ignored. */
    public Element getElement(String key) {
        return key == null ? null : elements.get(ProfileManager.getFormattedPathKey(key));
    }

    public int getTotalCountFields() {
        return totalCountFields;
    }
}
