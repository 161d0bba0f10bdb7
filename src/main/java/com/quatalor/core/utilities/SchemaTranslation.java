package com.quatalor.core.utilities;

import net.oneformapp.schema.ProfileManager;

/**
 * Converts between profile paths and the namespaces the mapping side uses. A mapping namespace is
 * the profile path without array indexes, e.g. "CreditCards.CreditCard.Number".
 */
public final class SchemaTranslation {

    private SchemaTranslation() {
    }

    /**
     * "AddressDetails.Address[0]" gives "AddressDetails.Address"; only a trailing index is removed.
     */
    public static String stripArraySuffix(String path) {
        return path == null ? null : path.replaceAll("\\[\\d*\\]$", "");
    }

    public static String translateSchemaNamespaceToMiddlewareNamespace(String namespace) {
        return ProfileManager.getFormattedPathKey(namespace);
    }
}
