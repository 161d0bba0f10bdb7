/*
 * Declares the views a QR screen layout must expose, so QrFragment can drive the barcode scanner,
 * torch button, scan-area overlay and QR image after the Anko component builds them.
 */
package co.syvelix.view.instore.v2.qr

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.journeyapps.barcodescanner.BarcodeView
import org.jetbrains.anko.AnkoComponent

interface QRFragmentUi: AnkoComponent<QrFragment> {
    val rootLayout: ConstraintLayout
    val scannerView: BarcodeView
    val viewFinderEdgeLength: Int
    val torchButton: ImageButton
    val qrImageHolder: ImageView
    val qrImageZipLogo: ImageView
    val scanAreaView: FrameLayout
    val scanAreaViewWrapper: ViewGroup
    val overlayBackground: FrameLayout
}
