/*
 * Reads and writes RefereeDetails as a ten-key JSON object; applicationStatus goes through Moshi's
 * adapter for ReferralApplicationStatus, and the other keys are handled directly as strings or an
 * int. fromJson collects values into locals, requires firstName, builds the object through its
 * constructor and then uses copy to set applicationStatus and expiresIn only when they were read.
 * Unknown keys are skipped, and a JSON null counts as absent for every key except
 * applicationStatus.
 */
package co.syvelix.data.model.pojo.referfriend

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiRefereeDetailsJsonAdapter(moshi: Moshi) : NamedJsonAdapter<RefereeDetails>("KotshiJsonAdapter(" +
        "RefereeDetails" +
        ")") {
    /**
     * The index of each name here is what selectName returns and what the when in fromJson matches
     * on, so the two must change together.
     */
    private companion object {
        @JvmStatic
        private val options: JsonReader.Options = JsonReader.Options.of(
                "pubConsumerId",
                "firstName",
                "lastName",
                "contactNumber",
                "email",
                "referrerName",
                "applicationStatus",
                "expiresIn",
                "modifiedDt",
                "createdDt")
    }

    /**
     * Resolved once from the Moshi passed in and used for applicationStatus in both directions.
     */
    private val referralApplicationStatusAdapter: JsonAdapter<ReferralApplicationStatus> = moshi.adapter(ReferralApplicationStatus::class.java)

    override fun toJson(writer: JsonWriter, value: RefereeDetails?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("pubConsumerId")
        writer.value(value.pubConsumerId)
        writer.name("firstName")
        writer.value(value.firstName)
        writer.name("lastName")
        writer.value(value.lastName)
        writer.name("contactNumber")
        writer.value(value.contactNumber)
        writer.name("email")
        writer.value(value.email)
        writer.name("referrerName")
        writer.value(value.referrerName)
        writer.name("applicationStatus")
        referralApplicationStatusAdapter.toJson(writer, value.applicationStatus)
        writer.name("expiresIn")
        writer.value(value.expiresIn)
        writer.name("modifiedDt")
        writer.value(value.modifiedDt)
        writer.name("createdDt")
        writer.value(value.createdDt)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): RefereeDetails? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        var pubConsumerId: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var contactNumber: String? = null
        var email: String? = null
        var referrerName: String? = null
        var applicationStatus: ReferralApplicationStatus? = null
        // An Int cannot hold null, so expiresIn_present records whether a number was actually
        // read; the value 0 alone cannot tell "sent as 0" from "absent".
        var expiresIn: Int = 0
        var expiresIn_present = false
        var modifiedDt: String? = null
        var createdDt: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        pubConsumerId = reader.nextString()
                    }
                }

                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        firstName = reader.nextString()
                    }
                }

                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        lastName = reader.nextString()
                    }
                }

                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        contactNumber = reader.nextString()
                    }
                }

                4 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        email = reader.nextString()
                    }
                }

                5 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        referrerName = reader.nextString()
                    }
                }

                6 -> {
                    // The token goes to the delegate without a null check; a null it returns makes
                    // the copy below keep the constructor default.
                    applicationStatus = referralApplicationStatusAdapter.fromJson(reader)
                }

                7 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // nextInt throws on a number that does not fit an Int exactly, such as
                        // 1.5, instead of rounding it.
                        expiresIn = reader.nextInt()
                        expiresIn_present = true
                    }
                }

                8 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        modifiedDt = reader.nextString()
                    }
                }

                9 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        createdDt = reader.nextString()
                    }
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName consumes the unmatched name and skipValue then discards its value,
                    // nested objects included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The builder stays null until a required field is missing; each missing name is appended
        // to it so that one exception can list them all. Only firstName is required here, so a
        // missing or null firstName throws NullPointerException.
        var builder: StringBuilder? = null
        if (firstName == null) {
            builder = KotshiUtils.appendNullableError(builder, "firstName")
        }
        if (builder != null) {
            throw NullPointerException(builder.toString())
        }
        // The !! cannot fail here, because the check above has already thrown when firstName is
        // null.
        val result = RefereeDetails(pubConsumerId = pubConsumerId, firstName = firstName!!, lastName = lastName,
                contactNumber = contactNumber, email = email, referrerName = referrerName, modifiedDt = modifiedDt,
                createdDt = createdDt)

        // Example: {"firstName":"Ann","expiresIn":0} gives expiresIn 0 whatever the default is,
        // while {"firstName":"Ann"} keeps result.expiresIn.
        return result.copy(applicationStatus = applicationStatus ?: result.applicationStatus,
                expiresIn = if (expiresIn_present) expiresIn else result.expiresIn,
        )
    }
}
