/*
 * Carries a checkout customer's details, with JSON keys mapped through Moshi's @Json, and makes
 * them Parcelable so they can travel between Android components. writeToParcel and
 * CREATOR.createFromParcel walk the fields in one fixed order. Nullable strings rely on Parcel's
 * own null handling, while nested objects, enums, the Boolean and metadata each get a leading 1/0
 * presence int. Nested DOB, Address and Statistics values write themselves into the same parcel
 * and are read back by their creators, so their layouts must stay aligned with this one.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.sdk.core.internal.data.model.api.Statistics
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Gender
import co.syvelix.sdk.core.internal.helper.ext.parcelableCreator
import com.squareup.moshi.Json

internal data class Person(
  @Json(name = "given_name")
  val givenName: String,
  @Json(name = "last_name")
  val lastName: String,
  @Json(name = "middle_name")
  val middleName: String?,
  @Json(name = "maiden_name")
  val maidenName: String?,
  val phone: String?,
  val dob: DOB?,
  val gender: Gender?,
  @Json(name = "shipping_address_same_as_billing")
  val shippingAddressSameAsBilling: Boolean?,
  @Json(name = "billing_address")
  val billingAddress: Address?,
  val id: String? = null,
  val email: String,
  val statistics: Statistics? = null,
  val metadata: Map<String, Any?>? = null
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(givenName)
    parcel.writeString(lastName)
    parcel.writeString(middleName)
    parcel.writeString(maidenName)
    parcel.writeString(phone)
    parcel.writeInt(if (dob != null) 1 else 0)
    dob?.writeToParcel(parcel, 0)
    parcel.writeInt(if (gender != null) 1 else 0)
    gender?.let { parcel.writeString(it.name) }
    // The nullable Boolean takes two ints when present: the flag, then 1 for true or 0 for false.
    // For example, false is written as 1 then 0.
    parcel.writeInt(if (shippingAddressSameAsBilling != null) 1 else 0)
    shippingAddressSameAsBilling?.let { parcel.writeInt(if (it) 1 else 0) }
    parcel.writeInt(if (billingAddress != null) 1 else 0)
    billingAddress?.writeToParcel(parcel, 0)
    parcel.writeString(id)
    // email is read back with !!, so a null string in this slot makes createFromParcel throw.
    parcel.writeString(email)
    parcel.writeInt(if (statistics != null) 1 else 0)
    statistics?.writeToParcel(parcel, 0)
    parcel.writeInt(if (metadata != null) 1 else 0)
    metadata?.let {
      parcel.writeInt(it.size)
      for ((key, value) in it) {
        parcel.writeString(key)
        parcel.writeValue(value)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Person> {
    override fun createFromParcel(parcel: Parcel): Person {
      val givenName = parcel.readString()!!
      val lastName = parcel.readString()!!
      val middleName = parcel.readString()
      val maidenName = parcel.readString()
      val phone = parcel.readString()
      // Reading a nested object hands the same parcel to its creator, which must consume exactly
      // what DOB.writeToParcel wrote before gender's flag is read.
      val dob = if (parcel.readInt() == 0) null else parcelableCreator<DOB>().createFromParcel(parcel)
      val gender = if (parcel.readInt() == 0) null else Gender.valueOf(parcel.readString()!!)
      // Any nonzero value after the flag reads as true.
      val shippingAddressSameAsBilling = if (parcel.readInt() == 0) null else parcel.readInt() != 0
      val billingAddress =
        if (parcel.readInt() == 0) null else parcelableCreator<Address>().createFromParcel(parcel)
      val id = parcel.readString()
      val email = parcel.readString()!!
      val statistics =
        if (parcel.readInt() == 0) null else Statistics.CREATOR.createFromParcel(parcel)
      // Metadata is rebuilt entry by entry into a mutable map. A size of 0 yields an empty map
      // rather than null, because null is signalled only by the leading 0 flag.
      val metadata =
        if (parcel.readInt() == 0) null
        else {
          val size = parcel.readInt()
          val map = mutableMapOf<String, Any?>()
          repeat(size) {
            val key = parcel.readString()!!
            val value = parcel.readValue(Any::class.java.classLoader)
            map[key] = value
          }
          map
        }
      return Person(
        givenName,
        lastName,
        middleName,
        maidenName,
        phone,
        dob,
        gender,
        shippingAddressSameAsBilling,
        billingAddress,
        id,
        email,
        statistics,
        metadata
      )
    }
    override fun newArray(size: Int): Array<Person?> {
      return arrayOfNulls(size)
    }
  }
}
