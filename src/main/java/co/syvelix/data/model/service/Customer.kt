/*
 * Holds a customer profile that Moshi reads from snake_case JSON keys and Parcelize lets Android
 * pass between components; address and profileImage may be null.
 */
package co.syvelix.data.model.service

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Customer(
	val id: String,
	val email: String,
	@Json(name = "first_name")
	val firstName: String,
	@Json(name = "last_name")
	val lastName: String,
	@Json(name = "profile_image")
	val profileImage: String?,
	val gender: Gender,
	@Json(name = "mobile_number")
	val mobileNumber: String,
	val address: Address?,
	@Json(name = "date_of_birth")
	val dateOfBirth: String
) : Parcelable {
	enum class Gender {
		@Json(name = "Male")
		MALE,
		@Json(name = "Female")
		FEMALE,
		@Json(name = "Other")
		OTHER
	}
}
