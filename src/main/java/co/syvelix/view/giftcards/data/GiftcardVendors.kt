/*
 * Enumerates gift card vendors, each carrying its vendorName string.
 */
package co.syvelix.view.giftcards.data

enum class GiftcardVendors(val vendorName: String) {
    PREZZEE("Prezzee"),
    DIGITALGLUE("DigitalGlue")
}
