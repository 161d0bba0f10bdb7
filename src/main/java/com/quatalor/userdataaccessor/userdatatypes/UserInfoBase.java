package com.quatalor.userdataaccessor.userdatatypes;

/**
 * Base of the user data types the accessor imports and exports.
 */
public abstract class UserInfoBase {

    /**
     * Null becomes "".
     */
    protected String safelyReturnStringObj(String value) {
        return value == null ? "" : value;
    }
}
