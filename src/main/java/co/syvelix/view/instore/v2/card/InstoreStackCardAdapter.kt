/*
 * Shows each in-store account as a card in a RecyclerView and turns taps on a card into events on
 * subjects that the caller supplies. submitData replaces the list and redraws every card, and
 * onBindViewHolder hands the model and all eight subjects to the holder's bind. bind first clears
 * the holder's earlier subscriptions. It then sets the artwork, shows either the barcode or the
 * generate button, picks the status text, builds the accessibility descriptions and subscribes the
 * click streams. The generate button's action is chosen by matching its current label against the
 * labels that bind set, so each label and its handler must change together.
 */
package co.syvelix.view.instore.v2.card

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.instore.InStoreModel
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.UnlockEligibilityManager
import co.syvelix.service.timeout.toMinuteString
import co.syvelix.util.UnsupportedAccountTypeException
import co.syvelix.util.ZipLogger
import co.syvelix.util.readableNumberText
import co.syvelix.util.readableTimeText
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.util.isSmallScreenSize
import co.syvelix.util.toBarcodeText
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.toDollarString
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource

/**
 * The adapter only stores the subjects and passes them through; the one it listens to,
 * startBarcodePollingSubject, is subscribed inside each bound holder.
 */
class InstoreStackCardAdapter(
    private val fullScreenBarcodeSubject: PublishSubject<ProductType>,
    private val clickOnCardSubject: PublishSubject<Int>,
    private val clickSubjectMakeAdditionalPayment: PublishSubject<ProductType>,
    private val generateBarcodeButtonClickSubject: PublishSubject<InStoreModel>,
    private val errorSubject: PublishSubject<Boolean>,
    private val clickQrButtonSubject: PublishSubject<ProductType>,
    private val verifyIdentityNavSubject: PublishSubject<Account>,
    private val startBarcodePollingSubject: PublishSubject<InStoreModel>
) : RecyclerView.Adapter<InstoreStackCardAdapter.NewCardViewHolder>(), ZipLogger {

    /**
     * Delegation lets the holder read barcodeCard, payIcon, generateBarCodeButton and the other
     * views as if they were its own properties.
     */
    class NewCardViewHolder(zipCardItemUi: InstoreCardItemUi) : RecyclerView.ViewHolder(zipCardItemUi.container),
        InstoreCardItemUi by zipCardItemUi {

        /**
         * Holds every subscription made for the current binding; bind clears it first so a
         * recycled holder stops sending events for the model it showed before.
         */
        private val disposables = CompositeDisposable()

        /**
         * Starts as an already disposed value so calling dispose() before any assignment does
         * nothing; the setter also adds each new value to disposables, so clear() in bind ends it
         * too.
         */
        var qrButtonDisposable: Disposable = Disposables.disposed()
            set(value) {
                field = value
                disposables += value
            }

        /**
         * INVISIBLE rather than GONE keeps the expiry row's space in the layout while no barcode
         * exists; the pay icon eases back to its default top margin.
         */
        private fun hideBarcodeShowButton() {
            barcodeCard.visibility = View.GONE
            expiryText.visibility = View.INVISIBLE
            generateBarCodeButton.visibility = View.VISIBLE
            getPayIconAnimator(
                itemView.context,
                false
            )?.start()
        }

        private fun showBarcodeHideButton(
            fullScreenBarcodeSubject: PublishSubject<ProductType>,
            inStoreModel: InStoreModel
        ) {
            barcodeCard.visibility = View.VISIBLE
            expiryText.visibility = View.VISIBLE
            generateBarCodeButton.visibility = View.GONE
            barCodeImage.setImageBitmap(inStoreModel.bitmapInCard)
            inStoreModel.barcodeToken?.let {
                barCodeText.text = (it).toBarcodeText()
            }

            // Setup fullscreen click listeners
            disposables += Observable.merge(
                barCodeText.clicks(),
                barCodeImage.clicks()
            ).subscribe {
                    // Both the barcode text and the barcode image send the same product type, so a
                    // tap on either opens the same full-screen view.
                    fullScreenBarcodeSubject.onNext(inStoreModel.productType)
                }
            getPayIconAnimator(
                itemView.context,
                true
            )?.start()
        }

        /**
         * Returns null when payIcon is hidden (bind hides it on small screens), which is why
         * callers use ?.start(). Otherwise it animates the top margin from its current value to
         * the target in dips over 300 ms. Rebinding in the same state animates from a value to
         * itself and shows no movement.
         */
        private fun getPayIconAnimator(context: Context, isShowingBarcode: Boolean): ValueAnimator? {
            return if (payIcon.visibility == View.VISIBLE) {
                val layoutParams = payIcon.layoutParams as ConstraintLayout.LayoutParams
                return ValueAnimator.ofInt(layoutParams.topMargin, context.dip(if (isShowingBarcode) TOP_MARGIN_PAY_ICON_WITH_BARCODE else TOP_MARGIN_PAY_ICON)).apply {
                    addUpdateListener {
                        val params = payIcon.layoutParams as ConstraintLayout.LayoutParams
                        params.topMargin = it.animatedValue as Int
                        payIcon.layoutParams = params
                    }
                    duration = 300
                    interpolator = DecelerateInterpolator()
                }
            } else {
                null
            }
        }

        private fun updateTimer(timer: Long) {
            val timeString = timer.toMinuteString()
            // Formats the remaining time with toMinuteString and places it into the expiry_text
            // resource.
            expiryText.text = ZipApp.context.getString(R.string.expiry_text, timeString)
        }

        fun bind(
            currentAccount: InStoreModel,
            fullScreenBarcodeSubject: PublishSubject<ProductType>,
            clickOnCardSubject: PublishSubject<Int>,
            clickSubjectMakeAdditionalPayment: PublishSubject<ProductType>,
            generateBarcodeButtonClickSubject: PublishSubject<InStoreModel>,
            errorSubject: PublishSubject<Boolean>,
            clickQrButtonSubject: PublishSubject<ProductType>,
            verifyIdentityNavSubject: PublishSubject<Account>,
            startBarcodePollingSubject: PublishSubject<InStoreModel>
        ) {
            // clear() rather than dispose() keeps the composite usable for the subscriptions added
            // below.
            disposables.clear()
            val account = currentAccount.account
            // Hiding the icon on small screens also turns off the margin animation, because
            // getPayIconAnimator checks this visibility.
            payIcon.visibility = if (!itemView.context.isSmallScreenSize()) View.VISIBLE else View.GONE

            balanceTv.text = account.balance.available.toDollarString()

            // Only ZIP_PAY and ZIP_MONEY have card artwork; any other product type throws
            // UnsupportedAccountTypeException out of bind and so out of onBindViewHolder.
            when (account.productType) {
                ProductType.ZIP_PAY -> {
                    zipLogoImage.setImageResource(R.drawable.ic_zip_pay_white_logo)
                    container.background = if (itemView.context.isSmallScreenSize()) {
                        AppCompatResources.getDrawable(itemView.context, R.drawable.zp_background_small)!!
                    } else {
                        AppCompatResources.getDrawable(itemView.context, R.drawable.zp_background)!!
                    }
                }
                ProductType.ZIP_MONEY -> {
                    zipLogoImage.setImageResource(R.drawable.ic_zip_money_white_logo)
                    container.background = if (itemView.context.isSmallScreenSize()) {
                        AppCompatResources.getDrawable(itemView.context, R.drawable.zm_background_small)!!
                    } else {
                        AppCompatResources.getDrawable(itemView.context, R.drawable.zm_background)!!
                    }
                }
                else -> throw UnsupportedAccountTypeException()
            }

            // The mask reuses the exact drawable that was just set on the container, so both
            // always show the same product's background.
            backgroundMaskView.background = container.background

            updateTimer(currentAccount.expiryTime)
            // Hides a progress bar left visible by an earlier LOADING state; the generate button's
            // visibility comes from the barcode branch that follows.
            setProgressBarViewState(ViewState.CONTENT)
            if (currentAccount.barcodeToken == null) {
                // No barcode yet: show the generate button
                hideBarcodeShowButton()
            } else {
                // Show the barcode
                showBarcodeHideButton(fullScreenBarcodeSubject, currentAccount)
            }
            // The states are checked in this order: arrears with arrears data present, then
            // locked, then no funds, then active. For example, a locked account that is also in
            // arrears shows the arrears text and the payment label.
            if (account.status == Account.AccountStatus.ARREARS && account.arrears != null) {
                payIcon.setImageResource(R.drawable.overdue_icon)
                showBalance(false)
                // If the account is in arrears, display the overdue balance to the user instead of
                // the available balance
                statusTitleTv.text = ZipApp.context.getString(R.string.instore_arrears_status_title)
                statusCopyTv.text =
                    ZipApp.context.getString(R.string.instore_arrears_status_messaging, account.arrears!!.balance.toDollarString())
                with(generateBarCodeButton) {
                    text = context.getString(R.string.generate_barcode_arrears)
                    backgroundColorResource = R.color.black_50a
                    textColorResource = R.color.white
                }
            } else {
                if (account.isLocked) {
                    payIcon.setImageResource(R.drawable.locked_icon)
                    showBalance(false)
                    statusTitleTv.text = ZipApp.context.getString(R.string.instore_locked_status_title)
                    statusCopyTv.text = ZipApp.context.getString(R.string.instore_locked_status_messaging)
                    with(generateBarCodeButton) {
                        // canUnlock decides between the verify-identity label and the hold label,
                        // and that label later decides whether a tap opens identity verification
                        // or the dialer.
                        text = if (UnlockEligibilityManager.canUnlock(account))
                            context.getString(R.string.account_info_locked_verify_identity) else
                            context.getString(R.string.generate_barcode_hold)
                        backgroundColorResource = R.color.black_50a
                        textColorResource = R.color.white
                    }
                } else {
                    // Any available balance of zero or below counts as no funds. An account with
                    // 0.00 shows the no-funds label, and tapping it sends a make-payment event.
                    if (account.balance.available <= 0) {
                        payIcon.setImageResource(R.drawable.locked_icon)
                        showBalance()
                        balanceTv.alpha = 1f
                        productStatusText.text = ZipApp.context.getString(R.string.product_status_no_funds)
                        with(generateBarCodeButton) {
                            text = context.getString(R.string.generate_barcode_no_funds)
                            backgroundColorResource = R.color.black_50a
                            textColorResource = R.color.white
                        }
                    } else {
                        payIcon.setImageResource(R.drawable.instore_icon)
                        showBalance()
                        balanceTv.alpha = 1f
                        productStatusText.text = ZipApp.context.getString(R.string.product_status_spend)
                        with(generateBarCodeButton) {
                            text = context.getString(R.string.generate_barcode_active)
                            backgroundColorResource = R.color.white
                            textColorResource = R.color.zipActiveBlue
                        }
                    }
                }
            }

            // The description is built from the views' visibility at this point, so it must stay
            // after the state branches above. When the balance is visible, it is used in
            // preference to the status title and message.
            try {
                val accessibleString = StringBuilder().apply {
                    append(itemView.context.getString(account.productType.stringRes))
                    append(" account ")
                    if (balanceTv.isVisible) {
                        append(" ${productStatusText.text} ${balanceTv.text}")
                    } else if (statusTitleTv.isVisible) {
                        append(" ${statusTitleTv.text} ${statusCopyTv.text}")
                    }
                    if (barcodeCard.isVisible) {
                        append(itemView.context.getString(R.string.accessibility_generated_instore_code))
                        append(" ")
                        append(barCodeText.readableNumberText)
                        append(" ")
                        append(expiryText.readableTimeText)
                    }
                }
                container.contentDescription = accessibleString
                qrButton.contentDescription = StringBuilder().apply {
                    append(itemView.context.getString(account.productType.stringRes)).append(' ')
                    append(itemView.context.getString(R.string.accessibility_qr_button)).append(' ')
                    // The QR description adds the disabled phrase whenever the button's alpha is
                    // anything other than fully opaque.
                    if (qrButton.alpha != 1f) {
                        append(itemView.context.getString(R.string.accessibility_disabled))
                    }
                }.toString()
            } catch (e: Exception) {
            }

            // adapterPosition is read at tap time rather than bind time, so it follows later
            // moves; it can be RecyclerView.NO_POSITION if the holder is no longer attached.
            disposables += container.clicks()
                .map {
                    adapterPosition
                }
                .subscribe(clickOnCardSubject::onNext)

            disposables += generateBarCodeButton.clicks()
                .subscribe {
                    // The action follows from the label: hold opens the dialer, arrears and
                    // no-funds both request a payment for this product, active generates a
                    // barcode, and verify identity sends the account to verification.
                    val btnText = generateBarCodeButton.text
                    when (btnText) {
                        ZipApp.context.getString(R.string.generate_barcode_hold) -> {
                            // Call customer care
                            with(Intent(Intent.ACTION_DIAL)) {
                                // ACTION_DIAL only opens the dialer with the customer care number
                                // filled in; the user still has to place the call.
                                data = Uri.parse(itemView.context.getString(R.string.customer_care_phone))
                                itemView.context.startActivity(
                                    this,
                                    null
                                )
                            }
                        }
                        ZipApp.context.getString(R.string.generate_barcode_arrears),
                        ZipApp.context.getString(R.string.generate_barcode_no_funds) -> {
                            // Make Payment Button
                            clickSubjectMakeAdditionalPayment.onNext(currentAccount.account.productType)
                        }
                        ZipApp.context.getString(R.string.generate_barcode_active) -> {
                            // Generate barcode button
                            expiryText.text = " "
                            // When offline, only errorSubject fires and no generate request is
                            // sent.
                            if (isNetworkDisconnected()) {
                                errorSubject.onNext(true)
                            } else {
                                generateBarcodeButtonClickSubject.onNext(currentAccount)
                            }
                        }
                        ZipApp.context.getString(R.string.account_info_locked_verify_identity) -> {
                            verifyIdentityNavSubject.onNext(currentAccount.account)
                        }
                    }
                }

            // Every bound holder shares this subject, so filtering on product type makes only the
            // matching card show its loader. LOADING also hides the generate button until the next
            // bind resets the state to CONTENT.
            disposables += startBarcodePollingSubject
                .filter { it.productType == currentAccount.productType }
                .subscribe {
                    setProgressBarViewState(ViewState.LOADING)
                }

            // When an account is locked or on hold, we disable the QR code button
            // Otherwise, we enable it
            if (currentAccount.account.isLocked || currentAccount.account.isOnHold) {
                // Lowered alpha marks the button as disabled. With no click subscription attached,
                // taps on it send nothing.
                qrButton.alpha = 0.3f
                qrButtonDisposable.dispose()
            } else {
                qrButton.alpha = 1f
                // Assigning through the setter also registers the subscription in disposables, so
                // the next bind's clear() removes it.
                qrButtonDisposable = qrButton.clicks()
                    .subscribe {
                        clickQrButtonSubject.onNext(currentAccount.account.productType)
                    }
            }
        }

        private fun setProgressBarViewState(viewState: ViewState) {
            when (viewState) {
                // Hiding the generate button here keeps the user from requesting a second barcode
                // while one is loading.
                ViewState.LOADING -> {
                    progressBar.visibility = View.VISIBLE
                    generateBarCodeButton.visibility = View.GONE
                }
                ViewState.CONTENT -> {
                    progressBar.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }

    /**
     * Replaced as a whole by submitData; the adapter never changes it in place.
     */
    private var accountList: List<InStoreModel> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewCardViewHolder =
        NewCardViewHolder(InstoreCardItemUiImpl(AnkoContext.createReusable(parent.context, parent, false)))

    override fun getItemCount(): Int = accountList.size

    override fun onBindViewHolder(holder: NewCardViewHolder, position: Int) {
        holder.bind(
            accountList[position],
            fullScreenBarcodeSubject,
            clickOnCardSubject,
            clickSubjectMakeAdditionalPayment,
            generateBarcodeButtonClickSubject,
            errorSubject,
            clickQrButtonSubject,
            verifyIdentityNavSubject,
            startBarcodePollingSubject
        )
    }

    fun submitData(accountList: List<InStoreModel>) {
        this.accountList = accountList
        // Rebinds every visible card, which also clears and rebuilds each holder's subscriptions
        // for its new model.
        notifyDataSetChanged()
    }
}
