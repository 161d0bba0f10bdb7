/*
 * Tracks whether the QR screen is scanning or showing checkout.
 */
package co.syvelix.view.instore.v2.qr

enum class QrState {
    SCANNING, CHECKOUT
}
