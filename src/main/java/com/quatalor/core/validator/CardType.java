package com.quatalor.core.validator;

import java.util.Locale;

/**
 * Card schemes. toString() gives the display name that is stored in the profile.
 */
public enum CardType {
    VISA("Visa"),
    MASTERCARD("MasterCard"),
    AMEX("American Express"),
    DINERS("Diners Club"),
    DISCOVER("Discover"),
    JCB("JCB"),
    UNKNOWN("Unknown");

    private final String displayName;

    CardType(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Matches the constant name or display name, ignoring case, spaces and punctuation. Null gives
     * null; any other unmatched text gives UNKNOWN.
     */
    public static CardType fromString(String value) {
        if (value == null) {
            return null;
        }
        String wanted = normalise(value);
        for (CardType type : values()) {
            if (type.name().equals(wanted) || normalise(type.displayName).equals(wanted)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    private static String normalise(String value) {
        return value.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return displayName;
    }
}
