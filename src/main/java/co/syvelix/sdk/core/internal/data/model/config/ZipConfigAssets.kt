/*
 * Holds the branding logos as URLs plus cached image bytes, and is parcelable through @Parcelize.
 * updateImageData fetches both logos and stores them as PNG bytes. The two getters then decode
 * those bytes into a new Bitmap on every call.
 */
package co.syvelix.sdk.core.internal.data.model.config

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import co.syvelix.sdk.core.internal.helper.ext.suspendTryOrNull
import co.syvelix.sdk.core.internal.module.ContentModule
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import java.io.ByteArrayOutputStream
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ZipConfigAssets(
    val zipPrimaryWhiteLogoURL: String?,
    val zipPrimaryLogoURL: String?,
    var zipPrimaryLogoData: ByteArray?,
    var zipPrimaryWhiteLogoData: ByteArray?
) : Parcelable {

    /**
     * The fetches run one after the other, primary first, and block is called only after both
     * assignments. A null fetch result overwrites any stored bytes with null.
     */
    suspend fun updateImageData(
        block: () -> Unit
    ) {
        suspendTryOrNull {
            zipPrimaryLogoData = ContentModule.fetchImage(zipPrimaryLogoURL)?.toBytes()
            zipPrimaryWhiteLogoData = ContentModule.fetchImage(zipPrimaryWhiteLogoURL)?.toBytes()
            block()
        }
    }

    fun getPrimaryBitmap(): Bitmap? {
        return zipPrimaryLogoData?.let { decodeToImage(it) }
    }

    fun getPrimaryWhiteBitmap(): Bitmap? {
        return zipPrimaryWhiteLogoData?.let { decodeToImage(it) }
    }

    private fun Bitmap.toBytes(): ByteArray {
        ByteArrayOutputStream().let {
            // PNG is lossless, so the quality value 0 is ignored and no detail is dropped.
            compress(Bitmap.CompressFormat.PNG, 0 , it)
            return it.toByteArray()
        }
    }

    private fun decodeToImage(byteArray: ByteArray): Bitmap {
        // Decodes the entire array from offset 0, and nothing is cached between calls.
        return BitmapFactoryInstrumentation.decodeByteArray(byteArray, 0, byteArray.size)
    }
}
