/*
 * Holds a referrer's referral summary, read from JSON through Moshi; the wire key
 * successfullReferralCount is mapped onto successfulReferralCount. The companion builds a
 * placeholder instance on first use and exposes it, and its JSON text made by GenericJsonParser,
 * through two getters.
 */
package co.syvelix.data.model.pojo.referfriend

import co.syvelix.di.GenericJsonParser
import com.squareup.moshi.Json

data class ReferrerDetailsResponse(
    val customerId: String,
    val referralCode: String,
    val inviteSendCount: Int,
    @Json(name = "successfullReferralCount") val successfulReferralCount: Int,
    val amountEarned: Double,
    val campaignAmount: Double,
    val campaignValidity: Int,
    val refereeDetails: List<RefereeDetails> = emptyList(),
    val modifiedDt: String? = null,
    val createdDt: String? = null
) {
    /**
     * Returns only referees whose status is not UNKNOWN, keeping their order; an empty list gives
     * an empty result.
     */
    fun getValidatedRefereeDetails(): List<RefereeDetails> {
        return refereeDetails.filter {
            it.applicationStatus != ReferralApplicationStatus.UNKNOWN
        }
    }

    companion object {

        @get:JvmName("emptyReferrerDetailsResponseValue")
        private val emptyReferrerDetailsResponse: ReferrerDetailsResponse by lazy {
            // Counts and amountEarned are -1 here, while the campaign fields are 0, and
            // refereeDetails keeps its empty default.
            ReferrerDetailsResponse(
                customerId = "",
                referralCode = "",
                inviteSendCount = -1,
                successfulReferralCount = -1,
                amountEarned = -1.0,
                campaignAmount = 0.0,
                campaignValidity = 0,
                modifiedDt = "",
                createdDt = ""
            )
        }

        @get:JvmName("emptyReferralDetailsResponseJsonValue")
        private val emptyReferralDetailsResponseJson: String by lazy {
            // The first read of this string also builds the placeholder object, because
            // serializing it forces that lazy value.
            GenericJsonParser.toJson(emptyReferrerDetailsResponse)
        }

        fun getEmptyReferrerDetailsResponse(): ReferrerDetailsResponse {
            return emptyReferrerDetailsResponse
        }

        fun getEmptyReferralDetailsResponseJson(): String {
            return emptyReferralDetailsResponseJson
        }
    }
}
