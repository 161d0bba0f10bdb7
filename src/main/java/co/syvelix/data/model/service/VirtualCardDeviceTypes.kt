/*
 * Lists the device kinds a tokenize request can name; only a mobile phone exists.
 */
package co.syvelix.data.model.service

enum class VirtualCardDeviceTypes {
    MOBILE_PHONE
}
