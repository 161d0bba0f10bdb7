/*
 * Enumerates the product types an account can belong to, pairing each with its API name, display
 * resources, host string, sort order and short code. UNKNOWN is a fallback whose string, color and
 * host resource ids are 0, and every when-based getter throws UnsupportedAccountTypeException for
 * it. cliEnabledEvents combines a per-product feature flag from StaticRepository with the lock
 * state from WalletRepository, both looked up through Koin each time the property is read.
 * hasTrustedDeviceCookie reads the WebView cookie store for the product's host and tests it
 * against trustedDeviceRegex.
 */
package co.syvelix.data.model.service

import java.util.Locale
import android.webkit.CookieManager

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.UnsupportedAccountTypeException

import com.squareup.moshi.Json

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject

enum class ProductType(
    val apiName: String,
    val stringRes: Int,
    val colorRes: Int,
    val hostRes: Int,
    val order: Int,
    val shortName: String
) : KoinComponent {
    /**
     * Moshi reads and writes this constant as the JSON string in ZIP_PAY_NAME; UNKNOWN has no such
     * annotation, so it maps by its constant name.
     */
    @Json(name = ZIP_PAY_NAME)
    ZIP_PAY(ZIP_PAY_NAME, R.string.zip_pay, R.color.zipTeal, R.string.zip_pay_host, 0, "zp"),

    @Json(name = ZIP_MONEY_NAME)
    ZIP_MONEY(ZIP_MONEY_NAME, R.string.zip_money, R.color.zipNavy, R.string.zip_money_host, 1, "zm"),

    UNKNOWN("unknown", 0, 0, 0, 2, "unknown");

    /**
     * Lower-cased enum name, e.g. ZIP_MONEY gives "zip_money"; Locale.ROOT keeps the result
     * independent of the device language.
     */
    val trackingName = name.lowercase(Locale.ROOT)

    companion object {
        // Returns ZIP_PAY then ZIP_MONEY, in declaration order.
        fun supportedValues() = ProductType.values().filterNot { it == UNKNOWN }
    }

    // True while a credit limit increase is enabled for this product and its account is not locked.
    val cliEnabledEvents: Observable<Boolean>
        get() {
            // ZIP_PAY is always enabled, while ZIP_MONEY follows the remote preference.
            val featureToggle: Observable<Boolean> = when (this) {
                ZIP_PAY -> Observable.just(true)
                ZIP_MONEY -> {
                    val staticRepository: StaticRepository by inject()
                    staticRepository.preferences.withoutErrors().map { it.creditLimitIncreaseEnabled }
                }
                else -> throw UnsupportedAccountTypeException()
            }

            val accountToggle: Observable<Boolean> = get<WalletRepository>().visibleAccountForProduct(this).map { !it.isLocked }

            // Emits only after both sources have emitted at least once, and drops consecutive
            // repeated values.
            return Observables.combineLatest(featureToggle, accountToggle) { enabled, notLocked -> enabled && notLocked }.distinctUntilChanged()
        }

    val hasTrustedDeviceCookie: Boolean
        get() {
            val url = ZipApp.context.resources.getString(hostRes)
            val cookieString = CookieManager.getInstance().getCookie(url)
            // True only when the host's whole cookie string matches, meaning it contains
            // trusted-device= with hex digits followed by a semicolon.
            return cookieString?.let { trustedDeviceRegex.matchEntire(it)?.groupValues?.lastOrNull() } != null
        }

    val settingsLabelRes: Int
        get() = when (this) {
            ZIP_PAY -> R.string.settings_zip_pay
            ZIP_MONEY -> R.string.settings_zip_money
            else -> throw UnsupportedAccountTypeException()
        }

    val labelRes: Int
        get() = when (this) {
            ZIP_PAY -> R.string.zip_pay_account
            ZIP_MONEY -> R.string.zip_money_account
            else -> throw UnsupportedAccountTypeException()
        }

    val accountCardBackgroundRes: Int
        get() = when (this) {
            ZIP_PAY -> R.drawable.bg_account_card_zp
            ZIP_MONEY -> R.drawable.bg_account_card_zm
            else -> throw UnsupportedAccountTypeException()
        }

    val gradientDrawableRes
        get() = when (this) {
            ZIP_PAY -> R.drawable.gradient_zip_pay
            ZIP_MONEY -> R.drawable.gradient_zip_money
            else -> throw UnsupportedAccountTypeException()
        }
}
