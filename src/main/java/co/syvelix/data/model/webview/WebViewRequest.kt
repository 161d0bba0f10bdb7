/*
 * Carries what a web view screen needs (URL, title, optional handoff, product and callback) and
 * flattens it into a Parcel so it can pass between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order. Each nullable handoff or
 * product is preceded by a 1/0 int flag, so the reader knows whether a value follows.
 */
package co.syvelix.data.model.webview

import co.syvelix.data.model.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import co.syvelix.data.model.service.ProductType

import io.reactivex.functions.Consumer

data class WebViewRequest(
    val url: String,
    val title: String,
    val handoff: Handoff? = null,
    val product: ProductType? = null,
    val callbackHandler: Consumer<Handoff>? = null,
    val dismissible: Boolean = true,
    var openInWebview: Boolean = true
) : Parcelable {

    /**
     * Positional call leaves handoff, product and callbackHandler null and keeps the defaults
     * dismissible = true and openInWebview = true.
     */
    constructor(url: String, title: String = "") : this(url, title, null, null, null)

    /**
     * Only the item's first handoff is kept; an item with no handoffs gives a null handoff.
     */
    constructor(item: WebViewNavItem, openInWebview: Boolean = true) : this(
        url = item.url,
        title = item.type.displayName,
        handoff = item.handoffs.firstOrNull(),
        product = item.product,
        openInWebview = openInWebview
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(title)

        // The flag is written even for null so the reader stays aligned; for example, a null
        // handoff with a set product writes 0, then 1, then the enum name.
        if (handoff != null) {
            parcel.writeInt(1)
            handoff.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (product != null) {
            parcel.writeInt(1)
            // The enum travels by name and is rebuilt with ProductType.valueOf on read.
            parcel.writeString(product.name)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeValue(callbackHandler)
        parcel.writeInt(if (dismissible) 1 else 0)
        parcel.writeInt(if (openInWebview) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebViewRequest> = object : Parcelable.Creator<WebViewRequest> {
            override fun createFromParcel(parcel: Parcel): WebViewRequest {
                return WebViewRequest(
                    url = parcel.readString()!!,
                    title = parcel.readString()!!,
                    handoff = parcel.readInt().takeIf { it != 0 }?.let { parcelableCreator<Handoff>().createFromParcel(parcel) },
                    product = parcel.readInt().takeIf { it != 0 }?.let { ProductType.valueOf(parcel.readString()!!) },
                    callbackHandler = parcel.readValue(Consumer::class.java.classLoader) as Consumer<Handoff>?,
                    dismissible = parcel.readInt() != 0,
                    openInWebview = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<WebViewRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

}
