// Stand-in for net.oneformapp.schema.ProfileManager of the autofill SDK core (no registry serves it),
// written from its callers in com.quatalor: array bookkeeping of profile data in a ProfileStore.
package net.oneformapp.schema;

import net.oneformapp.ProfileStore;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Array entries live in the store under indexed keys such as "AddressDetails.Address[2].Suburb".
 * An entry exists once any key carries its index; a new entry is recorded by the empty marker
 * key "AddressDetails.Address[2]".
 */
public class ProfileManager {

    private static final Pattern INDEX = Pattern.compile("\\[(\\d+)\\]");

    private final ProfileStore profileStore;

    public ProfileManager(ProfileStore profileStore) {
        this.profileStore = profileStore;
    }

    /** The first array index in a path, or -1 when it has none. */
    public static int extractIndex(String path) {
        if (path == null) {
            return -1;
        }
        Matcher matcher = INDEX.matcher(path);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    /** The path with all array indexes removed. */
    public static String getFormattedPathKey(String path) {
        return path == null ? null : path.replaceAll("\\[\\d*\\]", "");
    }

    /** One clone of the array element per stored entry, each pointed at its index. */
    public List<Element> readAllArrayElemetsForNameSpace(Element element) {
        List<Element> entries = new ArrayList<>();
        Element array = arrayElementFor(element);
        if (array != null) {
            for (int index : indexesOf(array.getArrayPathKey())) {
                Element entry = array.clone();
                entry.alterPathForArrays(index);
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Adds an entry to the array of {@code element} (the array, a container holding it, or a field
     * inside it). Returns the new entry's index plus one.
     */
    public int addNamespaceToProfile(Element element, boolean store) {
        Element array = arrayElementFor(element);
        if (array == null) {
            return 0;
        }
        TreeSet<Integer> indexes = indexesOf(array.getArrayPathKey());
        int next = indexes.isEmpty() ? 0 : indexes.last() + 1;
        profileStore.setData(array.getArrayPathKey() + "[" + next + "]", "");
        if (store) {
            profileStore.store();
        }
        return next + 1;
    }

    /** Deletes every entry of the array and saves the store. */
    public void clearAllDataForArray(Element element) {
        Element array = arrayElementFor(element);
        if (array == null) {
            return;
        }
        String prefix = array.getArrayPathKey() + "[";
        for (String key : profileStore.getAllKeys()) {
            if (key.startsWith(prefix)) {
                profileStore.deleteData(key);
            }
        }
        profileStore.store();
    }

    private Element arrayElementFor(Element element) {
        if (element == null) {
            return null;
        }
        Schema schema = profileStore.getSchema();
        if (element.isFieldArray()) {
            return schema.getElement(element.getArrayPathKey());
        }
        for (Element child : element.getChildElements()) {
            if (child.isFieldArray()) {
                return schema.getElement(child.getArrayPathKey());
            }
        }
        return null;
    }

    private TreeSet<Integer> indexesOf(String arrayPath) {
        TreeSet<Integer> indexes = new TreeSet<>();
        String prefix = arrayPath + "[";
        for (String key : profileStore.getAllKeys()) {
            if (key.startsWith(prefix)) {
                int end = key.indexOf(']', prefix.length());
                if (end > prefix.length()) {
                    try {
                        indexes.add(Integer.parseInt(key.substring(prefix.length(), end)));
                    } catch (NumberFormatException ignored) {
                        // not an entry key
                    }
                }
            }
        }
        return indexes;
    }
}
