/*
 * Lists the views that a FullScreenBarcodeFragment Anko layout exposes once createView has built
 * them: the root, the close button, and the rotated barcode image and text with their container.
 */
package co.syvelix.view.instore.v2.barcode

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import org.jetbrains.anko.AnkoComponent

interface BarcodeUI : AnkoComponent<FullScreenBarcodeFragment> {
    val rootLayout: ConstraintLayout
    val closeTextButton: TextView
    val barcodeHorizontalLayout: ConstraintLayout
    val rotatedBarcodeText: TextView
    val rotatedBarcodeImage: ImageView
}
