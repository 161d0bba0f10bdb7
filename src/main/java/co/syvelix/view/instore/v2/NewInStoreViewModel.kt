/*
 * Holds the in-store payment screen state in RxJava subjects. accountsSubject carries one
 * InStoreModel per product type. setAccounts rebuilds it from wallet accounts, and it is
 * re-emitted whenever a model's token, barcode bitmaps or timer change. Separate
 * CompositeDisposables and polling subjects for ZIP_PAY and ZIP_MONEY let each product be stopped
 * on its own, and stopProcessing also clears their session data. updateToken draws the checkout
 * token as CODE_128 bitmaps in two sizes. onRetry picks either a wallet refresh or a full
 * repository refresh, based on the last stored error.
 */
package co.syvelix.view.instore.v2

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri

import androidx.lifecycle.ViewModel

import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.instore.InStoreModel
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.ProductType.ZIP_MONEY
import co.syvelix.data.model.service.ProductType.ZIP_PAY
import co.syvelix.data.model.service.instore.CheckoutToken
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.repository.WalletRepository
import co.syvelix.di.RepositoryManager
import co.syvelix.util.UnsupportedAccountTypeException
import co.syvelix.util.isSmallScreenSize
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.common.ViewState

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.Arrays

val Pair<Boolean, InStoreModel?>.shouldPoll get() = first

val Pair<Boolean, InStoreModel?>.inStoreModel get() = second

class NewInStoreViewModel(
    private val repositoryManager: RepositoryManager,
    private val walletRepository: WalletRepository,
) : ViewModel() {

    var lastPollingTimestamp: Long? = null

    var latestQrNavigationProductType: ProductType? = null

    private var payCompositeDisposable: CompositeDisposable = CompositeDisposable()
    private var moneyCompositeDisposable: CompositeDisposable = CompositeDisposable()

    private val accountsSubject = BehaviorSubject.create<List<InStoreModel>>()
    val accounts: Observable<List<InStoreModel>> = accountsSubject
    var viewState: BehaviorSubject<ViewState> = BehaviorSubject.create()
    val errorSubject: PublishSubject<Boolean> = PublishSubject.create()
    val clearInstoreStateSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Every assignment, even of the same value, pushes ERROR_STATE to viewState; onRetry later
     * reads the stored value to choose how to reload.
     */
    var accountsError: IOResponse = IOResponse.UNKNOWN_ERROR
        set(value) {
            field = value
            viewState.onNext(ViewState.ERROR_STATE)
        }

    var generateBarcodeButtonClickSubject = PublishSubject.create<InStoreModel>()

    var startBarcodePollingSubject = PublishSubject.create<InStoreModel>()

    val fullScreenBarcodeSubject: PublishSubject<ProductType> = PublishSubject.create()

    val clickSubjectMakeAdditionalPayment: PublishSubject<ProductType> = PublishSubject.create()
    val closeFullScreenBarcodeSubject: PublishSubject<Boolean> = PublishSubject.create()

    val clickEventCloseFullScreenBarcode: Observable<Boolean> = closeFullScreenBarcodeSubject

    val clickOnCardSubject: PublishSubject<Int> = PublishSubject.create()

    val shouldShowConfirmationDialogFragment: BehaviorSubject<Pair<Boolean, AbstractDialogFragment?>> = BehaviorSubject.create()

    // Pair<Should process, InStoreModel to process>
    val payPollingBehaviorSubject: BehaviorSubject<Pair<Boolean, InStoreModel?>> = BehaviorSubject.create()
    val moneyPollingBehaviorSubject: BehaviorSubject<Pair<Boolean, InStoreModel?>> = BehaviorSubject.create()

    val clickQrButtonSubject: PublishSubject<ProductType> = PublishSubject.create()
    val verifyIdentityNavSubject: PublishSubject<Account> = PublishSubject.create()

    // Signals to trigger next-order checks per product type
    private val payNextOrderCheckSubject: PublishSubject<Unit> = PublishSubject.create()
    private val moneyNextOrderCheckSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * HTTP errors refresh only the wallet, while network, connection and unknown errors refresh
     * every repository. Any other response does nothing and leaves viewState unchanged.
     */
    fun onRetry() {
        when (accountsError) {
            IOResponse.HTTP_ERROR -> {
                viewState.onNext(ViewState.LOADING)
                walletRepository.refresh()
            }

            IOResponse.NETWORK_ERROR, IOResponse.CONNECTION_ERROR, IOResponse.UNKNOWN_ERROR -> {
                viewState.onNext(ViewState.LOADING)
                repositoryManager.refreshRepositories()
            }

            else -> {}
        }
    }

    /**
     * With null, both disposables are cleared, but the polling subjects get no stop pair. With a
     * product type, only that product is stopped and its polling subject gets false. Any other
     * product type throws before any model is touched.
     */
    fun stopProcessing(productType: ProductType? = null) {
        if (productType == null) {
            payCompositeDisposable.clear()
            moneyCompositeDisposable.clear()
        } else {
            when (productType) {
                ZIP_PAY -> {
                    payPollingBehaviorSubject.onNext(Pair(false, null))
                    payCompositeDisposable.clear()
                }
                ZIP_MONEY -> {
                    moneyPollingBehaviorSubject.onNext(Pair(false, null))
                    moneyCompositeDisposable.clear()
                }
                else -> throw UnsupportedAccountTypeException()
            }
        }
        // The same model objects are mutated in place and the list is re-emitted so subscribers
        // redraw; nothing happens while no accounts have been set.
        accountsSubject.value?.map { inStoreModel ->
            if (productType == null || inStoreModel.productType == productType) {
                inStoreModel.apply {
                    sessionId = null
                    barcodeToken = null
                    expiryTime = 0L
                    bitmapFullscreen = null
                    bitmapInCard = null
                }
            }
            inStoreModel
        }?.let { newList -> accountsSubject.onNext(newList) }
    }

    fun getCompositeDisposable(productType: ProductType): CompositeDisposable {
        return when (productType) {
            ZIP_PAY -> payCompositeDisposable
            ZIP_MONEY -> moneyCompositeDisposable
            else -> throw UnsupportedAccountTypeException()
        }
    }

    /**
     * Only models of the given product are changed; the list is re-emitted even when none match.
     */
    fun updateTimer(productType: ProductType, newTimer: Long) {
        accountsSubject.value?.map { model ->
            if (model.productType == productType) {
                model.expiryTime = newTimer
            }
            model
        }?.let { newList -> accountsSubject.onNext(newList) }
    }

    fun refreshWalletOverview() {
        walletRepository.refresh()
    }

    fun getToken(productType: ProductType): String? {
        // Returns null when no accounts are set, no model has this product type, or no token has
        // been stored.
        return accountsSubject.value?.find { it.productType == productType }?.barcodeToken
    }

    @Throws(WriterException::class)
    fun updateToken(checkoutToken: CheckoutToken, productType: ProductType) {
        // Screen width minus 40dp on each side. For example, at 1080px wide and density 3, this is
        // 1080 - 240 = 840px.
        val barcodeWidth = Resources.getSystem().displayMetrics.widthPixels - (40f * 2 * Resources.getSystem().displayMetrics.density).toInt()

        accountsSubject.value?.map { model ->
            if (model.productType == productType) {
                model.sessionId = checkoutToken.sessionId
                model.barcodeToken = checkoutToken.token
                model.expiryTime = checkoutToken.expirySeconds.toLong()

                // Small bitmap for card
                val barcodeImageHeight = getSmallBarcodeImageHeight()
                val bitmapSmall: Bitmap
                val writer = MultiFormatWriter()
                val encodedValue = Uri.encode(checkoutToken.token)
                // A height of 1 gives a one-row matrix. The writer can return a matrix wider than
                // requested when the code needs more modules, so the bitmap is sized from
                // matrix.width.
                val matrix = writer.encode(encodedValue, BarcodeFormat.CODE_128, barcodeWidth, 1)
                val w = matrix.width
                val barcodes = IntArray(barcodeImageHeight)
                bitmapSmall = Bitmap.createBitmap(w, barcodeImageHeight, Bitmap.Config.ARGB_8888)
                // For each column, the single row value picks black or white, fills the whole
                // column buffer, and is written as a one-pixel-wide strip of the full image
                // height.
                for (x in 0 until w) {
                    for (y in 0 until 1) {
                        val value = if (matrix[x, y]) Color.BLACK else Color.WHITE
                        Arrays.fill(barcodes, value)
                    }
                    bitmapSmall.setPixels(barcodes, 0, 1, x, 0, 1, barcodeImageHeight)
                }
                model.bitmapInCard = bitmapSmall

                // Full screen bitmap
                val imageHeight = getFullBarcodeImageHeight()
                val bitmap: Bitmap
                val multiFormatWriter = MultiFormatWriter()
                val value = Uri.encode(checkoutToken.token)
                // The requested width is a fixed 1200px, whatever the screen size.
                val fullMatrix = multiFormatWriter.encode(value, BarcodeFormat.CODE_128, 1200, 1)
                val fullWidth = fullMatrix.width
                val fullBarcodes = IntArray(imageHeight)
                bitmap = Bitmap.createBitmap(fullWidth, imageHeight, Bitmap.Config.ARGB_8888)
                for (x in 0 until fullWidth) {
                    for (y in 0 until 1) {
                        val pixelColor = if (fullMatrix[x, y]) Color.BLACK else Color.WHITE
                        Arrays.fill(fullBarcodes, pixelColor)
                    }
                    bitmap.setPixels(fullBarcodes, 0, 1, x, 0, 1, imageHeight)
                }
                model.bitmapFullscreen = bitmap
            }
            model
        }?.let { newList -> accountsSubject.onNext(newList) }
    }

    private fun getFullBarcodeImageHeight() = if (ZipApp.context.isSmallScreenSize()) {
        120
    } else {
        300
    }

    /**
     * At density 3, this gives 120px on small screens and 300px otherwise.
     */
    private fun getSmallBarcodeImageHeight() = if (ZipApp.context.isSmallScreenSize()) {
        (40f * Resources.getSystem().displayMetrics.density).toInt()
    } else {
        (100f * Resources.getSystem().displayMetrics.density).toInt()
    }

    /**
     * An empty list only switches to EMPTY_STATE and leaves the last emitted models in place. This
     * also keeps sortAccountList, which calls first(), away from an empty list.
     */
    fun setAccounts(accountList: List<Account>) {
        if (accountList.isEmpty()) {
            viewState.onNext(ViewState.EMPTY_STATE)
        } else {
            viewState.onNext(ViewState.CONTENT)
            // Existing models are reused by product type, so their tokens, bitmaps and timers
            // survive an account refresh; only their account is replaced.
            val newList = sortAccountList(accountList).map { account ->
                accountsSubject.value?.find { it.productType == account.productType }
                    ?.let { existingInstoreModel ->
                        existingInstoreModel.account = account
                        existingInstoreModel
                    }
                    ?: InStoreModel(account = account, productType = account.productType)
            }
            accountsSubject.onNext(newList)
        }
    }

    /**
     * Fires a next-order-check signal for the given product type.
     */
    fun fireNextOrderCheckSignal(productType: ProductType) {
        when (productType) {
            ZIP_PAY -> payNextOrderCheckSubject.onNext(Unit)
            ZIP_MONEY -> moneyNextOrderCheckSubject.onNext(Unit)
            else -> throw UnsupportedAccountTypeException()
        }
    }

    /**
     * Gets the next-order-check observable for the given product type.
     */
    fun getNextOrderCheckObservable(productType: ProductType): Observable<Unit> {
        return when (productType) {
            ZIP_PAY -> payNextOrderCheckSubject
            ZIP_MONEY -> moneyNextOrderCheckSubject
            else -> throw UnsupportedAccountTypeException()
        }
    }

    /**
     * Whether order polling runs for the product type, as last pushed to its polling subject.
     */
    fun isPolling(productType: ProductType): Boolean {
        // Returns false until a pair has been pushed for that product, and after stopProcessing
        // has pushed false.
        return when (productType) {
            ZIP_PAY -> payPollingBehaviorSubject
            ZIP_MONEY -> moneyPollingBehaviorSubject
            else -> throw UnsupportedAccountTypeException()
        }.value?.first == true
    }

    /**
     * Sort the account list depending on account status
     */
    private fun sortAccountList(accountList: List<Account>): List<Account> {
        // Check if we need to reSort existing order
        val reSort = accountList.first().let { firstAccount ->
            val isZiPayOnTop = firstAccount.productType == ZIP_PAY
            val isZipMoneyOnTop = firstAccount.productType == ZIP_MONEY
            val shouldZipPayOnTop = getShouldZipPayOnTop(accountList)
            (isZipMoneyOnTop && shouldZipPayOnTop) || (isZiPayOnTop && !shouldZipPayOnTop)
        }
        // Reversing swaps the first and last accounts. For example, with [ZIP_MONEY, ZIP_PAY] and
        // a ZIP_PAY account that is active and not on hold, shouldZipPayOnTop and reSort are both
        // true, so the result is [ZIP_PAY, ZIP_MONEY].
        return if (accountList.size > 1 && reSort) accountList.asReversed() else accountList
    }

    private fun getShouldZipPayOnTop(
        accountList: List<Account>
    ): Boolean {
        with(accountList) {
            // Order accounts depending on account status
            if (size <= 1) {
                return true
            }
            val payAccount = find { it.productType == ZIP_PAY }
            val moneyAccount = find { it.productType == ZIP_MONEY }
            // When there is no ZIP_PAY account, this stays true.
            var shouldZipPayOnTop = true
            payAccount?.let {
                // ZIP_PAY goes on top only if it is not on hold and isActive is exactly true; a
                // null isActive counts as inactive.
                shouldZipPayOnTop =
                    !it.isOnHold && it.isActive == true
            }
            // When both accounts are on hold, ZIP_PAY goes first regardless of whether it is
            // active.
            if (payAccount?.isOnHold == true
                && moneyAccount?.isOnHold == true
            ) {
                shouldZipPayOnTop = true
            }
            return shouldZipPayOnTop
        }
    }
}
