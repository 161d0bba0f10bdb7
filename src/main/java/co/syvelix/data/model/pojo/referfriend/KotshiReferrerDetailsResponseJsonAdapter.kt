/*
 * Reads and writes ReferrerDetailsResponse as a ten-key JSON object holding strings, counts,
 * amounts and a list of RefereeDetails; the list goes through a Moshi list adapter. fromJson
 * stores each value in a local, with a presence flag for the numbers and the two dates. It then
 * demands seven fields: customerId, referralCode and the five numeric fields, and throws a single
 * NullPointerException naming every one that is missing. The remaining fields are applied with
 * copy over the constructed result, so absent keys keep their constructor defaults.
 */
package co.syvelix.data.model.pojo.referfriend

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiReferrerDetailsResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<ReferrerDetailsResponse>("KotshiJsonAdapter(" +
        "ReferrerDetailsResponse" +
        ")") {
    /**
     * Positions in this list are the indexes matched in fromJson. The JSON key
     * "successfullReferralCount" is what maps to the successfulReferralCount property, in both
     * reading and writing.
     */
    private companion object {
        @JvmStatic
        private val options: JsonReader.Options = JsonReader.Options.of(
                "customerId",
                "referralCode",
                "inviteSendCount",
                "successfullReferralCount",
                "amountEarned",
                "campaignAmount",
                "campaignValidity",
                "refereeDetails",
                "modifiedDt",
                "createdDt")
    }

    /**
     * Built from the parameterized type List<RefereeDetails>, so each element is converted by
     * whatever adapter Moshi holds for RefereeDetails.
     */
    private val refereeDetailsListAdapter: JsonAdapter<List<RefereeDetails>> = moshi.adapter(Types.newParameterizedType(List::class.java, RefereeDetails::class.java))

    override fun toJson(writer: JsonWriter, value: ReferrerDetailsResponse?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("customerId")
        writer.value(value.customerId)
        writer.name("referralCode")
        writer.value(value.referralCode)
        writer.name("inviteSendCount")
        writer.value(value.inviteSendCount)
        writer.name("successfullReferralCount")
        writer.value(value.successfulReferralCount)
        writer.name("amountEarned")
        // JsonWriter.value with a Double throws for a NaN or infinite amount unless the writer is
        // lenient.
        writer.value(value.amountEarned)
        writer.name("campaignAmount")
        writer.value(value.campaignAmount)
        writer.name("campaignValidity")
        writer.value(value.campaignValidity)
        writer.name("refereeDetails")
        refereeDetailsListAdapter.toJson(writer, value.refereeDetails)
        writer.name("modifiedDt")
        writer.value(value.modifiedDt)
        writer.name("createdDt")
        writer.value(value.createdDt)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ReferrerDetailsResponse? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        var customerId: String? = null
        var referralCode: String? = null
        // The numeric locals start at zero only because they cannot be null; the _present flags
        // below decide whether a value counts as supplied.
        var inviteSendCount = 0
        var successfulReferralCount = 0
        var amountEarned = 0.0
        var campaignAmount = 0.0
        var campaignValidity = 0
        var refereeDetails: List<RefereeDetails>? = null
        var modifiedDt: String? = null
        var createdDt: String? = null

        var inviteSendCount_present = false
        var successfulReferralCount_present = false
        var amountEarned_present = false
        var campaignAmount_present = false
        var campaignValidity_present = false
        // Unlike the other string fields, modifiedDt and createdDt also get flags, so an explicit
        // JSON null can be told apart from a missing key.
        var modifiedDt_present = false
        var createdDt_present = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        customerId = reader.nextString()
                    }
                }

                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        referralCode = reader.nextString()
                    }
                }

                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        inviteSendCount = reader.nextInt()
                        inviteSendCount_present = true
                    }
                }

                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        successfulReferralCount = reader.nextInt()
                        successfulReferralCount_present = true
                    }
                }

                4 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // nextDouble also accepts integer literals, so "amountEarned": 5 reads as
                        // 5.0.
                        amountEarned = reader.nextDouble()
                        amountEarned_present = true
                    }
                }

                5 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        campaignAmount = reader.nextDouble()
                        campaignAmount_present = true
                    }
                }

                6 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        campaignValidity = reader.nextInt()
                        campaignValidity_present = true
                    }
                }

                7 -> {
                    // A JSON null is passed to the list adapter as it is; a null result leaves the
                    // constructor default in place at the end.
                    refereeDetails = refereeDetailsListAdapter.fromJson(reader)
                }

                8 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        modifiedDt = reader.nextString()
                    }
                    // The flag is set after either branch, so a JSON null counts as present and
                    // later replaces the default with null.
                    modifiedDt_present = true
                }

                9 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        createdDt = reader.nextString()
                    }
                    // As with modifiedDt, an explicit null still marks the key as present.
                    createdDt_present = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in property order and each failure appends to the same builder. For example,
        // {"customerId":"c1"} fails with a message naming referralCode and all five numeric fields
        // at once.
        var builder: StringBuilder? = null
        if (customerId == null) {
            builder = KotshiUtils.appendNullableError(builder, "customerId")
        }
        if (referralCode == null) {
            builder = KotshiUtils.appendNullableError(builder, "referralCode")
        }
        // A numeric field sent as JSON null leaves its flag false, so it is reported here as
        // missing, exactly like an absent key.
        if (!inviteSendCount_present) {
            builder = KotshiUtils.appendNullableError(builder, "inviteSendCount")
        }
        if (!successfulReferralCount_present) {
            builder = KotshiUtils.appendNullableError(builder, "successfulReferralCount")
        }
        if (!amountEarned_present) {
            builder = KotshiUtils.appendNullableError(builder, "amountEarned")
        }
        if (!campaignAmount_present) {
            builder = KotshiUtils.appendNullableError(builder, "campaignAmount")
        }
        if (!campaignValidity_present) {
            builder = KotshiUtils.appendNullableError(builder, "campaignValidity")
        }
        if (builder != null) {
            throw NullPointerException(builder.toString())
        }
        // Only the seven required fields go into the constructor; refereeDetails and the two dates
        // start at their constructor defaults and are set by copy below.
        val result = ReferrerDetailsResponse(customerId = customerId!!, referralCode = referralCode!!,
                inviteSendCount = inviteSendCount, successfulReferralCount = successfulReferralCount,
                amountEarned = amountEarned, campaignAmount = campaignAmount, campaignValidity = campaignValidity)

        // Example: {"modifiedDt":null} with the required keys gives modifiedDt null, but with the
        // key absent modifiedDt stays result.modifiedDt. refereeDetails keeps its default whenever
        // its key was absent or the list adapter returned null.
        return result.copy(refereeDetails = refereeDetails ?: result.refereeDetails, modifiedDt =
            if (modifiedDt_present) {
                modifiedDt
            } else {
                result.modifiedDt
            }, createdDt =

            if (createdDt_present) {
                createdDt
            } else {
                result.createdDt
            }
        )
    }
}
