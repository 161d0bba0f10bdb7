package co.syvelix.view.instore.v2.qr.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.view.View

import co.syvelix.view.instore.v2.qr.QrFragment

import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.BarcodeResult

import kotlin.coroutines.resume

import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

import org.jetbrains.anko.dip

private const val ZOOM_DURATION_MS = 300L
private const val CAPTURE_DURATION_MS = 400L

/**
 * Draws [content] as a QR code (ZXing) filling the scan frame, for the image shown over the camera
 * once a code is read.
 */
internal fun QrFragment.generateQrBitmap(content: String): Bitmap {
    val edge = requireContext().dip(viewFinderEdgeLength)
    return BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, edge, edge)
}

/**
 * Darkens the camera and grows the generated code from the size it was read at to the frame size.
 * Returns when the animation ends.
 */
internal suspend fun QrFragment.qrZoomInAnim(qrResult: BarcodeResult) {
    val startScale = scannedScale(qrResult)
    qrImageHolder.scaleX = startScale
    qrImageHolder.scaleY = startScale
    AnimatorSet().apply {
        duration = ZOOM_DURATION_MS
        playTogether(
            ObjectAnimator.ofFloat(overlayBackground, View.ALPHA, overlayBackground.alpha, 1f),
            ObjectAnimator.ofFloat(qrImageHolder, View.ALPHA, qrImageHolder.alpha, 1f),
            ObjectAnimator.ofFloat(qrImageHolder, View.SCALE_X, startScale, 1f),
            ObjectAnimator.ofFloat(qrImageHolder, View.SCALE_Y, startScale, 1f)
        )
    }.awaitEnd()
}

/**
 * For a Zip payment link the Zip logo pops in over the code; any other link just holds the code on
 * screen for the same time.
 */
internal suspend fun QrFragment.qrCaptureAnim(isZipUrl: Boolean) {
    if (!isZipUrl) {
        delay(CAPTURE_DURATION_MS)
        return
    }
    qrImageZipLogo.scaleX = 0.6f
    qrImageZipLogo.scaleY = 0.6f
    AnimatorSet().apply {
        duration = CAPTURE_DURATION_MS
        playTogether(
            ObjectAnimator.ofFloat(qrImageZipLogo, View.ALPHA, qrImageZipLogo.alpha, 1f),
            ObjectAnimator.ofFloat(qrImageZipLogo, View.SCALE_X, 0.6f, 1.15f, 1f),
            ObjectAnimator.ofFloat(qrImageZipLogo, View.SCALE_Y, 0.6f, 1.15f, 1f)
        )
    }.awaitEnd()
}

/**
 * Shrinks the code back to the size it was read at and fades the logo out; the overlay stays until
 * the fragment returns to scanning.
 */
internal suspend fun QrFragment.qrZoomOutAnim(qrResult: BarcodeResult) {
    val endScale = scannedScale(qrResult)
    AnimatorSet().apply {
        duration = ZOOM_DURATION_MS
        playTogether(
            ObjectAnimator.ofFloat(qrImageHolder, View.SCALE_X, qrImageHolder.scaleX, endScale),
            ObjectAnimator.ofFloat(qrImageHolder, View.SCALE_Y, qrImageHolder.scaleY, endScale),
            ObjectAnimator.ofFloat(qrImageZipLogo, View.ALPHA, qrImageZipLogo.alpha, 0f)
        )
    }.awaitEnd()
}

/**
 * Size of the read code relative to the scan frame (both in preview coordinates), 0.4 to 1; 0.6
 * when the scanner cannot tell.
 */
private fun QrFragment.scannedScale(qrResult: BarcodeResult): Float {
    val frameWidth = scannerView.previewFramingRect?.width()?.takeIf { it > 0 } ?: return 0.6f
    val points = qrResult.transformedResultPoints.filterNotNull()
    if (points.size < 2) return 0.6f
    val codeWidth = points.maxOf { it.x } - points.minOf { it.x }
    return (codeWidth / frameWidth).coerceIn(0.4f, 1f)
}

/**
 * Starts the animator and suspends until it ends; cancelling the coroutine cancels the animator.
 */
private suspend fun Animator.awaitEnd() = suspendCancellableCoroutine<Unit> { continuation ->
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            animation.removeListener(this)
            if (continuation.isActive) continuation.resume(Unit)
        }
    })
    continuation.invokeOnCancellation { cancel() }
    start()
}
