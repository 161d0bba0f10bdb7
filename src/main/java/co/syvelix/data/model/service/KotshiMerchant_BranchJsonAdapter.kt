/*
 * Converts Merchant.Branch to and from a JSON object with the keys id, location and address. id is
 * read as an Int, and location and address are handed to adapters looked up from the Moshi
 * instance when this adapter is built. All three are required: fromJson skips unknown keys, then
 * throws a single NullPointerException that lists each missing one.
 */
package co.syvelix.data.model.service

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiMerchant_BranchJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Merchant.Branch>("KotshiJsonAdapter(Merchant.Branch)") {
    private companion object {
        private val options: Options by lazy {
            Options.of("id", "location", "address")
        }
    }

    /**
     * location is delegated to whatever adapter the Moshi instance returns for LatLng. If Moshi
     * cannot supply one, building this adapter fails.
     */
    private val latLngAdapter: JsonAdapter<LatLng> = moshi.adapter<LatLng>(LatLng::class.javaObjectType)

    private val merchantBranchMerchantAddressAdapter: JsonAdapter<Merchant.Branch.MerchantAddress> = moshi.adapter<Merchant.Branch.MerchantAddress>(Merchant.Branch.MerchantAddress::class.javaObjectType)

    override fun toJson(writer: JsonWriter, value_: Merchant.Branch?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("id")
        // The Kotlin property branchId is written under the JSON key id, and latLng under
        // location, matching the keys fromJson reads back.
        writer.value(value_.branchId)
        writer.name("location")
        latLngAdapter.toJson(writer, value_.latLng)
        writer.name("address")
        merchantBranchMerchantAddressAdapter.toJson(writer, value_.address)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Merchant.Branch? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var latLng: LatLng? = null
        var address: Merchant.Branch.MerchantAddress? = null
        // branchId uses a flag instead of null because it is a primitive Int, so an id of 0 is
        // accepted as set.
        var branchId: Int = 0
        var isbranchIdSet: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        branchId = reader.nextInt()
                        isbranchIdSet = true
                    } else {
                        reader.skipValue()
                    }
                }
                1 -> {
                    latLng = latLngAdapter.fromJson(reader)
                }
                2 -> {
                    address = merchantBranchMerchantAddressAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var error_: StringBuilder? = null
        // Error messages use the property names branchId and latLng rather than the JSON keys id
        // and location, so a payload missing "location" reports latLng.
        if (!isbranchIdSet) {
            error_ = KotshiUtils.appendNullableError(error_, "branchId")
        }
        if (latLng == null) {
            error_ = KotshiUtils.appendNullableError(error_, "latLng")
        }
        if (address == null) {
            error_ = KotshiUtils.appendNullableError(error_, "address")
        }
        error_?.let { error__ ->
            throw NullPointerException(error__.toString())
        }
        if (latLng == null) {
            throw NullPointerException()
        }
        if (address == null) {
            throw NullPointerException()
        }
        return Merchant.Branch(branchId = branchId, latLng = latLng, address = address)
    }
}
