/*
 * Turns a Contentful entry into a category StoresResult and renders its SVG icon on demand. The
 * secondary constructor reads the entry's fields and normalizes the icon URL. The primary
 * constructor derives the item id and web URL from the category id. The icon Observable downloads
 * the SVG through the caching HTTP client, draws it into a square bitmap and emits one drawable or
 * an error.
 */
package co.syvelix.data.model.service

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.di.HttpModule
import co.syvelix.util.RequestCache
import co.syvelix.util.ZipLogger
import co.syvelix.util.error
import co.syvelix.util.getInt
import co.syvelix.util.versionEnabled
import co.syvelix.util.withRetries
import com.caverock.androidsvg.SVG
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry
import io.reactivex.Observable
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

data class ContentfulCategory(
    val name: String,
    val iconUrl: String?,
    override val id: String,
    override val internalName: String?,
    override val order: Int,
    override val versionEnabled: Boolean
) : StoresResult(name), ZipLogger, KoinComponent, ContentModel {

    /**
     * A missing order becomes Int.MAX_VALUE, the largest value an order can take.
     */
    constructor(cdaEntry: CDAEntry) : this(
        cdaEntry.getField("categoryDisplayName"),
        // Scheme-less asset URLs get an https: prefix
        cdaEntry.getField<CDAAsset>("androidCategoryIcon")?.url()?.let {
            if (!it.startsWith("http://", ignoreCase = true) &&
                !it.startsWith("https://", ignoreCase = true)
            ) {
                "https:$it"
            } else {
                it
            }
        },
        cdaEntry.getField("categoryId"),
        cdaEntry.getField("internalName"),
        cdaEntry.getInt("order") ?: Int.MAX_VALUE,
        cdaEntry.versionEnabled
    )

    /**
     * Hashes the class name joined with the id, such as ContentfulCategory plus id abc, and widens
     * the 32-bit hash to Long, so it stays within Int range.
     */
    override val itemId: Long =
        "${this::class.java.simpleName}$id".hashCode().toLong()

    override val storesResultUrl: String =
        ZipApp.context.getString(R.string.shop_web_category_prefix, id)

    override val headerText = "EXPLORE"

    val icon: Observable<Drawable> by RequestCache {
        // This create block runs only once something subscribes to the returned Observable.
        Observable.create<Drawable> { emitter ->
            if (iconUrl == null) {
                // With no icon URL the stream completes without emitting, so subscribers get an
                // empty result.
                emitter.onComplete()
                return@create
            }

            val httpClient = get<HttpModule>()
            httpClient.cacheHttpClient.newCall(
                Request.Builder()
                    .url(iconUrl)
                    .build()
            ).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    this@ContentfulCategory.error("Failed to load $iconUrl", e)
                    emitter.onError(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.body()
                    // A missing body ends the stream with an IllegalStateException naming the
                    // request URL.
                    if (body == null) {
                        val error = "Response body for call ${call.request().url()} not found."
                        this@ContentfulCategory.error(error)
                        emitter.onError(IllegalStateException(error))
                        return
                    }

                    try {
                        val byteStream = body.byteStream()
                        // use closes the body stream even when parsing or drawing throws.
                        byteStream.use { stream ->
                            val resources = ZipApp.context.resources
                            val bitmap = Bitmap.createBitmap(
                                iconSize,
                                iconSize,
                                Bitmap.Config.ARGB_8888
                            )
                            val canvas = Canvas(bitmap)
                            // Sizing the document to the canvas scales the SVG's viewBox to fill
                            // the square bitmap; for example, a 24-unit viewBox on a 96-pixel
                            // canvas draws four times larger.
                            SVG.getFromInputStream(stream).apply {
                                documentWidth = canvas.width.toFloat()
                                documentHeight = canvas.height.toFloat()
                            }.renderToCanvas(canvas)
                            emitter.onNext(BitmapDrawable(resources, bitmap))
                        }
                        emitter.onComplete()
                    } catch (e: Exception) {
                        // Parse and render errors are logged and sent to the emitter rather than
                        // thrown on the OkHttp callback thread.
                        this@ContentfulCategory.error("Failed to load $iconUrl", e)
                        emitter.onError(e)
                    }
                }
            })
        }.withRetries()
    }

    override val itemViewType: Int
        get() = 1

    companion object {
        /**
         * Read once in pixels and shared by every category's icon bitmap.
         */
        private val iconSize =
            ZipApp.context.resources.getDimensionPixelSize(R.dimen.categoryIconSize)
    }
}
