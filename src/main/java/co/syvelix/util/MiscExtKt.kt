/*
 * Top-level Kotlin extension helpers used across the app: reflection-based tags and enum lookup,
 * wrappers that turn exceptions into null, lookups over web-view nav items and wallet accounts or
 * applications, shared-element transition names, Contentful asset URL normalization, web request
 * checks, CODE_128 barcode rendering, Picasso request tuning and small collection utilities. Apart
 * from the systemServiceNames map, the helpers hold no state of their own. They read outside state
 * instead: systemService falls back to that map below API 23, convertToZipDeeplink reads strings
 * through ZipApp.context, and optimizedConfig reads globalLargeMemoryDevice. toCamelCase builds on
 * the List.rest and Iterable.applyEach helpers defined here.
 */
package co.syvelix.util

import java.util.Locale
import android.app.ActivityManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.job.JobScheduler
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import androidx.core.math.MathUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import co.syvelix.BuildConfig
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.Application
import co.syvelix.data.model.webview.WebViewNavItem
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.globalLargeMemoryDevice
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.orhanobut.hawk.Parser
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.RequestCreator
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import org.apache.commons.codec.binary.Hex
import retrofit2.Retrofit

/**
 * cTag gives the fully qualified JVM name and simpleTag only the short name, both taken from the
 * Java class, so a nested class shows as Outer$Inner through cTag.
 */
val <T : Any> KClass<T>.cTag: String get() = java.name
val <T : Any> KClass<T>.simpleTag: String get() = java.simpleName

/**
 * These instance variants use the runtime class, so a subclass instance reports the subclass name
 * rather than the declared type.
 */
val Any.cTag: String get() = javaClass.name
val Any.simpleTag: String get() = javaClass.simpleName

/**
 * Returns the enum constant whose name matches [name] ignoring case, or null if none matches
 */
inline fun <reified T : Enum<T>> enumValueOfOrNull(name: String): T? =
    T::class.java.enumConstants?.firstOrNull { it.name.equals(name, true) }

/**
 * Lets callers write retrofit.create<Api>(); the reified type becomes the class token passed to
 * Retrofit's own create.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> Retrofit.create(): T = create(T::class.java)

/**
 * Same reified shortcut for Hawk's Parser; the nullable return passes a null parse result straight
 * to the caller.
 */
inline fun <reified T : Any> Parser.fromJson(jsonString: String): T? =
    fromJson(jsonString, T::class.java)

inline infix fun <T : Any> Array<T>.applyEach(action: (T) -> Unit) {
    for (element in this) {
        action(element)
    }
}

/**
 * Lazy value that resolves to null when the initializer throws
 */
fun <T> lazyOrNull(initializer: () -> T): Lazy<T?> = lazy {
    // Catches Throwable, Errors included, and lazy stores the resulting null, so a failed
    // initializer is not retried on later reads.
    try {
        initializer()
    } catch (e: Throwable) {
        null
    }
}

/**
 * Runs the block only when the value was already computed, so it never forces initialization; it
 * returns the value, or null when uninitialized.
 */
inline fun <T> Lazy<T>.lazyApply(blockIfInitialized: T.() -> Unit): T? {
    return if (isInitialized()) {
        value.apply(blockIfInitialized)
    } else {
        null
    }
}

/**
 * Only Exception subclasses become null; Errors still propagate, and logging through
 * logNonFatalException happens only when asked.
 */
inline fun <T> tryOrNull(shouldLogException: Boolean = false, block: () -> T): T? =
        try {
            block()
        } catch (e: Exception) {
            if (shouldLogException) {
                logNonFatalException(e)
            }
            null
        }

inline val Any?.isNull get() = this == null
inline val Any?.isNotNull get() = this != null

val isProductionDebug: Boolean
    get() = false

/**
 * Safe cast through a reified type; generic arguments are erased, so asOrNull<List<String>>() only
 * checks that the value is a List.
 */
inline fun <reified T> Any.asOrNull(): T? = this as? T

/**
 * On API 23 and above the class-based lookup is used; below it the name comes from
 * systemServiceNames, so a type missing from that map yields null there.
 */
inline fun <reified T : Any> Context.systemService(): T? =
        try {
            applicationContext.run {
                if (Build.VERSION.SDK_INT >= 23) {
                    getSystemService(T::class.java)
                } else {
                    systemServiceNames[T::class]?.let { getSystemService(it) } as? T
                }
            }
        } catch (e: ClassNotFoundException) {
            null
        }

val isProductionRelease: Boolean get() = BuildConfig.FLAVOR == "production"
val isSandbox: Boolean get() = BuildConfig.FLAVOR == "sandbox"

val shouldShowDebugSettings: Boolean
    get() = false

/**
 * A type named FOO_BAR becomes "foo bar", lowercased with the default locale.
 */
fun WebViewNavItem.getDisplayName(): String = type.name.lowercase(Locale.getDefault()).replace("_", " ")


/**
 * Return the first element matching the given [productFilter] and/or [typeFilter]
 * @param productFilter: filters element in collection with that product type
 * @param typeFilter: filters element in collection with that type
 * @throws NoSuchElementException if no match is found
 */
fun List<WebViewNavItem>.firstItem(
        productFilter: ProductType? = null,
        typeFilter: WebViewNavItemType? = null
): WebViewNavItem {
    // A null filter matches anything, so with both filters null the first element is returned; an
    // empty list or no match reaches the throw.
    forEach {
        if ((productFilter == null || it.product == productFilter) &&
                (typeFilter == null || it.type == typeFilter)
        ) {
            return it
        }
    }
    throw NoSuchElementException("Collection contains no element matching the predicate.")
}

inline fun <reified T : Enum<T>> enumMatchName(nameTarget: String): T? {
    return null
}

/**
 * Each prefix keeps names for different views of the same key distinct, e.g.
 * "7".bannerTransitionName is "banner_7".
 */
val String.backgroundImageTransitionName: String get() = "bg_$this"
val String.bannerTransitionName: String get() = "banner_$this"
val String.titleTransitionName: String get() = "title_$this"
val String.partnerLogoTransitionName: String get() = "partner_logo_$this"
val String.hashTagTransitionName: String get() = "hash_tag_$this"
val String.categoryTransitionName: String get() = "category_$this"

val String.headLineTransitionName: String get() = "head_line_$this"
val String.tagLineTransitionName: String get() = "tag_line_$this"

/**
 * @param uniqueId makes the transition name unique
 * @param suffix adds end of id
 */

fun View.generateTransitionName(uniqueId: String, suffix: String? = null): String {
    // View id 42, uniqueId "abc" and suffix "x" give "share_element_transition_42_abc_x"; without
    // a suffix no trailing underscore is added.
    return "share_element_transition_${this.id}_$uniqueId${suffix?.let { "_$it" } ?: ""}"
}

/**
 * rvTransitionName "card", position 3 and view id 7 give "card_3_7".
 */
fun View.generateRVItemTransitionName(rvTransitionName: String, position: Int) =
        "${rvTransitionName}_${position}_${this.id}"

/**
 * A null bundle counts as having no fragment state; the same key is what removeFragmentSavedState
 * deletes.
 */
inline val Bundle?.hasFragmentSavedState: Boolean get() = this?.get("android:support:fragments") != null
fun Bundle.removeFragmentSavedState() {
    remove("android:support:fragments")
}

/**
 * removes last element from list & returns it
 * @param T list elements type
 *
 * @exception IndexOutOfBoundsException if List is empty
 */
inline fun <T> MutableList<T>.pop() = removeAt(lastIndex)

fun CDAAsset.getUrlFromAsset(): String? =
        url()?.let {
            if (!it.startsWith("http://", true) && !it.startsWith("https://", true)) {
                "https:$it"
            } else it
        }

/**
 * Reads the field under key as an asset and normalizes its url through getUrlFromAsset.
 */
fun CDAEntry.getAssetUrl(key: String): String? {
    return (getField<CDAAsset>(key))?.getUrlFromAsset()
}

inline val WebResourceRequest.isHttpRequest: Boolean
    get() {
        // The scheme check runs on the whole URL string and ignores case.
        val schemeStr = url.toString()
        return (schemeStr.startsWith("http://", true) ||
                schemeStr.startsWith("https://", true))
    }

/**
 * The header map lookup is case-sensitive, so both spellings of Accept are tried; contains("html")
 * matches text/html as well as application/xhtml+xml.
 */
inline val WebResourceRequest.isHtmlPage: Boolean
    get() = (requestHeaders["Accept"]?.contains("html") == true ||
            requestHeaders["accept"]?.contains("html") == true)

/**
 * Returns the second to last element
 * @exception NoSuchElementException if the list has less than 2 elements
 */
inline fun <T> List<T>.secondLast() =
        if (isEmpty()) {
            // For [a, b, c] the result is b.
            throw NoSuchElementException("List is empty.")
        } else if (size == 1) {
            throw NoSuchElementException("List size is 1, at least need 2 elements.")
        } else {
            get(lastIndex - 1)
        }

/**
 * Any string that begins with http passes, https included; null gives false.
 */
inline val String?.isHttpUrl: Boolean
    get() = this?.startsWith("http") == true

/**
 * Returns the value of the first key, in map iteration order, that the regex matches in full,
 * since matches requires the entire key.
 */
inline fun <T> Map<String, T>.regexGet(key: Regex): T? =
        (keys.firstOrNull { key.matches(it) })?.let { get(it) }

/**
 * A constant MY_ITEM yields the pattern MY[_ ]ITEM ignoring case, matching "my item" or "My_Item";
 * meant to pair with regexGet.
 */
inline val <reified T : Enum<T>> T.nameRegex: Regex
    get() = Regex(
            name.replace("_", "[_ ]"),
            RegexOption.IGNORE_CASE
    )


/**
 * The result never ends, so consumers must bound it with take or similar; an empty source makes a
 * consumer spin without ever receiving an element, and a once-only sequence throws on its second
 * pass.
 */
inline fun <T> Sequence<T>.repeat(): Sequence<T> = sequence {
    while (true) {
        yieldAll(this@repeat)
    }
}

fun Float.clamp(min: Float, max: Float): Float {
    // Equal bounds are allowed; only min above max throws.
    if (min > max) {
        throw IllegalArgumentException("Max must be greater that min.")
    }
    return MathUtils.clamp(this, min, max)
}

/**
 * 0.5f gives 127.5, rounded to 128; out-of-range input is clamped first, so 1.2f gives 255.
 */
val Float.asColorComponent: Int get() = (this.clamp(0f, 1f) * 255).roundToInt()


const val STATUS_BAR_LIGHTNESS_DELAY = 240L

/**
 * Enables destructuring of androidx Pair; the !! throws NullPointerException when either side is
 * null.
 */
inline operator fun <F, S> androidx.core.util.Pair<F, S>.component1(): F = first!!
inline operator fun <F, S> androidx.core.util.Pair<F, S>.component2(): S = second!!

/**
 * The block must return the receiver type, which keeps builder-style chains typed.
 */
inline fun <T : Any> T.runIf(condition: Boolean, block: T.() -> T): T {
    return if (condition) block(this) else this
}

/**
 * Uri.EMPTY marks "no pending deep link"; a subject with no value yet has a null value, which
 * differs from Uri.EMPTY and so reads as launching.
 */
inline fun BehaviorSubject<Uri>.clear() = onNext(Uri.EMPTY)
inline val BehaviorSubject<Uri>.isLaunchingDeepLink get() = value != Uri.EMPTY

fun String.convertToZipDeeplink(): String =
        ZipApp.context.run {
            val host = getString(R.string.deep_link_host)
            val scheme = getString(R.string.deep_link_app_scheme)

            // checks if string is already a deep link address
            if (this@convertToZipDeeplink.startsWith(host)) {
                "$scheme://${this@convertToZipDeeplink}"
            } else {
                "$scheme://$host/${this@convertToZipDeeplink}"
            }
        }

/**
 * Both STARTED and RESUMED count as foreground.
 */
inline val isAppInForeground
    get() = ProcessLifecycleOwner.get().lifecycle.currentState >= Lifecycle.State.STARTED

/**
 * Returns the first account with that product type, or null; the JvmName on the Application
 * overload is needed because both overloads erase to the same List parameter.
 */
operator fun List<Account>.get(productType: ProductType): Account? = find { it.productType == productType }

@JvmName("get_2")
operator fun List<Application>.get(productType: ProductType): Application? = find { it.product == productType }

/**
 * Only the first match is considered, so if it has shouldDisplay false the result is null even
 * when a later match would display.
 */
fun List<Account>.getVisible(productType: ProductType): Account? =
        find { it.productType == productType }?.takeIf { it.shouldDisplay }

@JvmName("getVisible_2")
fun List<Application>.getVisible(productType: ProductType): Application? =
        find { it.product == productType }?.takeIf { it.shouldDisplay }

inline fun <T, R> List<T>.applyMap(block: T.() -> R) = map(block)

fun getUniqueID(): String = UUID.randomUUID().toString()

/**
 * Uses the system display density and truncates: 3 px at density 2.0 gives 1.5, then 1.
 */
fun pxToDp(px: Int): Int {
    return (px / Resources.getSystem().displayMetrics.density).toInt()
}

fun dpToPx(dp: Int): Int {
    return (dp * (Resources.getSystem().displayMetrics.density)).toInt()
}

/**
 * Out-of-range indexes give an empty string instead of throwing, e.g. "abc".safeSubstring(1, 5) is
 * "".
 */
fun String.safeSubstring(start: Int, end: Int) = try { substring(start, end) } catch (t: Exception) { null }.orEmpty()
fun String.safeSubstring(start: Int) = try { substring(start) } catch (t: Exception) { null }.orEmpty()

/**
 * Generate a barcode image encoded in CODE_128
 *
 * @param data - to be turned into a barcode
 * @param width - width of target bitmap
 * @param height - height of target bitmap
 */
fun createBarcodeBitmap(data: String, width: Int, height: Int): Single<Bitmap> {
    // fromCallable defers encoding until subscription and routes encoder exceptions to onError.
    return Single.fromCallable {
        val result: BitMatrix
        
        // The data is URI-encoded first, so a space is written into the barcode as %20; the matrix
        // is requested one row high, and the bitmap width comes from the matrix rather than
        // directly from width.
        result = MultiFormatWriter().encode(Uri.encode(data), BarcodeFormat.CODE_128, width, 1)
        
        with(result) {
            val w = this.width
            val bm = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888)
            
            for (i in 0 until w) {
                // Each column of the single matrix row is stretched to the full height by writing
                // a one-pixel-wide strip with stride 1 at x = i.
                bm.setPixels(IntArray(height).apply { fill(if (get(i, 0)) Color.BLACK else Color.WHITE) }, 0, 1, i, 0, 1, height)
            }
            bm
        }
    }
}

/**
 * Synchronous form of the same rendering; encoder exceptions reach the caller directly.
 */
fun getBarCodeBitmap(data: String, width: Int, height: Int): Bitmap {
    val result: BitMatrix
    
    result = MultiFormatWriter().encode(Uri.encode(data), BarcodeFormat.CODE_128, width, 1)
    
    with(result) {
        val w = this.width
        val bm = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888)
        
        for (i in 0 until w) {
            bm.setPixels(IntArray(height).apply { fill(if (get(i, 0)) Color.BLACK else Color.WHITE) }, 0, 1, i, 0, 1, height)
        }
        return bm
    }
}

fun String.toBarcodeText(): String {
    // "123456" becomes "123 456"; strings shorter than three characters throw
    // StringIndexOutOfBoundsException.
    return "${substring(0, 3)} ${substring(3)}"
}

/**
 * "1, 2,3" gives ["1", "2", "3"]; an empty string gives [""].
 */
fun String.toListAndRemoveSpaces(delimeter: Char = ','): List<String> = replace(" ", "").split(delimeter)

/**
 * Keeps only entries that parse as Int, in order: ["10", "x", "12"] gives ["10", "12"].
 */
fun List<String>.validateStringListValuesAreInts(): List<String> {
    val sizes = mutableListOf<String>()
    forEach {
        if (it.toIntOrNull() != null) {
            sizes.add(it)
        }
    }
    return sizes
}

inline fun <T> Iterable<T>.applyEach(action: T.() -> Unit) {
    for (element in this) {
        element.run(action)
    }
}

inline fun <T> Sequence<T>.applyEach(action: T.() -> Unit) {
    for (element in this) {
        element.run(action)
    }
}
/**
 * MY_ITEM_NAME is lowercased with the root locale into my, item and name, then joined as
 * "myItemName" with every part after the first capitalized.
 */
fun Enum<*>.toCamelCase(): String =
        name.split("_").map {
            it.lowercase(Locale.ROOT)
        }.let {
            StringBuilder().apply {
                append(it.first())
                it.rest().applyEach {
                    append(capitalize())
                }
            }
        }.toString()

/**
 * Consulted only by systemService below API 23.
 */
val systemServiceNames = mapOf<KClass<out Any>, String>(
        JobScheduler::class to Context.JOB_SCHEDULER_SERVICE,
        KeyguardManager::class to Context.KEYGUARD_SERVICE,
        DownloadManager::class to Context.DOWNLOAD_SERVICE,
        ActivityManager::class to Context.ACTIVITY_SERVICE,
        WindowManager::class to Context.WINDOW_SERVICE,
        ConnectivityManager::class to Context.CONNECTIVITY_SERVICE,
        Vibrator::class to Context.VIBRATOR_SERVICE,
        ClipboardManager::class to Context.CLIPBOARD_SERVICE
)

const val DEFAULT_TRANSITION_DURATION = 300L
const val MIN_TRANSITION_DURATION = 60L


/**
 * Mutates and returns the same RequestCreator, with -1 meaning unspecified; both unspecified uses
 * fit, and a single given side becomes a square, e.g. width 200 resizes to 200x200, never scaling
 * up.
 */
fun RequestCreator.optimizedConfig(
        width: Int = -1,
        height: Int = -1,
        centerCrop: Boolean = true,
        centerCropGravity: Int = Gravity.CENTER
): RequestCreator {
    // Devices not flagged as large-memory neither read from nor write to Picasso's memory cache.
    if (!globalLargeMemoryDevice) {
        this.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
    }
    
    when {
        width == height && height == -1 -> this.fit()
        width == -1 && height != -1 -> this.also { it.resize(height, height).onlyScaleDown() }
        width != -1 && height == -1 -> this.also { it.resize(width, width).onlyScaleDown() }
        else -> this.also { it.resize(width, height).onlyScaleDown() }
    }
    if (centerCrop) {
        this.centerCrop(centerCropGravity)
    } else {
        this.centerInside()
    }
    // RGB_565 uses two bytes per pixel instead of four and drops alpha.
    this.config(Bitmap.Config.RGB_565)
    return this
}


/**
 * memoryClass is in megabytes, so the threshold is 192 MB of per-app heap.
 */
val ActivityManager.largeMemory: Boolean
    get() = this.memoryClass >= 192

/**
 * The rest helpers return all but the first element: an empty input comes back as the same
 * instance, and a single element yields an empty result.
 */
inline fun IntArray.rest(): IntArray = if (isEmpty()) this else copyOfRange(1, size)

inline fun <reified T> Array<T>.rest(): Array<T> = if (isEmpty()) this else takeLast(size - 1).toTypedArray()

inline fun <T> List<T>.rest() : List<T> = if (isEmpty()) this else takeLast(size - 1)

/**
 * commons-codec emits lowercase hex, so bytes 0x0A and 0xFF give "0aff".
 */
fun ByteArray.toHexString() = Hex.encodeHex(this).joinToString("")

/**
 * Throws NullPointerException if either side is null.
 */
fun <F, S> androidx.core.util.Pair<F, S>.toKotlinPair() : Pair<F, S> = first!! to second!!
