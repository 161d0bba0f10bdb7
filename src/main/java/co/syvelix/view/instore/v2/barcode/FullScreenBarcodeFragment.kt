/*
 * Shows one in-store account's barcode full screen, turned a quarter turn, with its token text
 * beside it. It shares NewInStoreViewModel with the parent activity. onResume picks the account
 * whose productType matches this fragment's argument and fills the image, text and accessibility
 * label. onStart routes both the close button and the view model's close-click stream to the
 * activity's back handling. onPause reports the exit back through the view model; the layout comes
 * from BarcodeUIImpl by delegation.
 */
package co.syvelix.view.instore.v2.barcode

import android.graphics.Bitmap
import android.graphics.Matrix
import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.ZipLogger
import co.syvelix.util.readableNumberText
import co.syvelix.util.toBarcodeText
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.instore.v2.NewInStoreViewModel
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.viewModelByClass
import org.koin.core.parameter.emptyParameterDefinition

class FullScreenBarcodeFragment : AbstractFragment(), BarcodeUI by BarcodeUIImpl(), ZipLogger {
    override val shouldHideBottomBar: Boolean = true

    // Shared with the parent activity
    private val newInStoreViewModel by viewModelByClass(NewInStoreViewModel::class, null, null, {
        activity ?: throw IllegalStateException("Parent activity should not be null")
    }, emptyParameterDefinition())

    /**
     * Read and written through FragmentArgumentDelegate; newInstance sets it right after
     * construction, before any lifecycle method reads it.
     */
    var productType: ProductType by FragmentArgumentDelegate()

    companion object {
        fun newInstance(productType: ProductType): FullScreenBarcodeFragment {
            return FullScreenBarcodeFragment().apply {
                this.productType = productType
            }
        }
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View = createView(AnkoContext.create(requireContext(), this, false))

    override fun onStart() {
        super.onStart()
        closeTextButton.trackedClicks()
            .lifecycleSubscribe {
                (requireActivity() as AbstractActivity).onBackPressed()
            }

        newInStoreViewModel.clickEventCloseFullScreenBarcode
            .lifecycleSubscribe {
                // Only a visible instance reacts, so a close click arriving while this fragment is
                // hidden does not trigger back navigation.
                if (isVisible)
                (requireActivity() as AbstractActivity).onBackPressed()
            }
    }

    /**
     * Returns a new bitmap turned 90 degrees clockwise, so width and height swap: a 600x200
     * barcode becomes 200x600; the true flag filters the transformed pixels.
     */
    private fun rotateBitmap(original: Bitmap): Bitmap {
        //create a new matrix object
        val width = original.width
        val height = original.height
        val matrix = Matrix()

        //rotate the Bitmap
        matrix.postRotate(90f)

        //create a new bitmap from the original using the matrix to transform the result
        return Bitmap.createBitmap(original, 0, 0, width, height, matrix, true)
    }

    override fun onResume() {
        super.onResume()
        newInStoreViewModel.accounts
            .lifecycleSubscribe {
                // With no matching account, inStoreModel is null, so the image is cleared and the
                // text becomes empty.
                val inStoreModel = it.firstOrNull { it.productType == productType }
                val rotatedBitmap = inStoreModel?.bitmapFullscreen?.let {original ->
                    rotateBitmap(original)
                }
                rotatedBarcodeImage.setImageBitmap(rotatedBitmap)

                val barcodeToken = inStoreModel?.barcodeToken?.toBarcodeText() ?: ""
                rotatedBarcodeText.text = barcodeToken
                rotatedBarcodeText.letterSpacing = 0.35f
                // Zero duration applies the rotation at once so the text lines up with the rotated
                // image.
                rotatedBarcodeText.animate().rotation(90F).setDuration(0)
                try {
                    // Any exception while building the label is ignored, leaving the previous
                    // description in place.
                    barcodeHorizontalLayout.contentDescription = inStoreModel?.let { model ->
                        "${getString(model.productType.stringRes)} account " +
                            getString(R.string.accessibility_generated_instore_code) + " " + rotatedBarcodeText.readableNumberText
                    }
                } catch (e: Exception) {

                }
            }
    }

    override fun onPause() {
        super.onPause()
        // Emits only while visible, telling the view model the full-screen barcode is being left.
        if (isVisible) {
            newInStoreViewModel.closeFullScreenBarcodeSubject.onNext(true)
        }
    }
}
