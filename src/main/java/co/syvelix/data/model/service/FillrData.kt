/*
 * Holds one person's name, birth details, contact details, payment card and postal address as
 * twenty mutable string fields that travel together as a single value.
 */
package co.syvelix.data.model.service

/**
 * As a data class, equals, hashCode, copy and toString cover all twenty properties, and every one
 * has an empty default, so a no-argument instance can be built and filled in later. Because the
 * fields are var, changing one after an instance is placed in a hash-based set or map alters its
 * hashCode. Birth and expiry dates are split into separate strings, and nothing here parses or
 * checks them.
 */
data class FillrData(
    var firstName                   : String                                = "",
    var lastName                    : String                                = "",
    var gender                      : String                                = "",
    var yearOfBirth                 : String                                = "",
    var monthOfBirth                : String                                = "",
    var dateOfBirth                 : String                                = "",
    var phoneNumber                 : String                                = "",
    var email                       : String                                = "",
    var cardNumber                  : String                                = "",
    var cardType                    : String                                = "",
    var expiryMonth                 : String                                = "",
    var expiryYear                  : String                                = "",
    var ccv                         : String                                = "",
    var addressLine1                : String                                = "",
    var addressLine2                : String                                = "",
    var suburb                      : String                                = "",
    var state                       : String                                = "",
    var postalCode                  : String                                = "",
    var country                     : String                                = "",
    var nameOnCard                  : String                                = ""
)
