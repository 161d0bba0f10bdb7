/*
 * Reads a Braze users response into a map from each known subscription group to whether it is
 * subscribed. Writing is not supported, and toJson always throws. Nested doWhenFoundOptions calls
 * are given the keys users, then subscription_groups, then id and status. The innermost callback
 * receives the index of the matched option. It fills in a group and status pair and stores that
 * pair once both are set.
 */
package co.syvelix.data.adapters

import java.util.Locale
import co.syvelix.data.model.service.braze.BrazeSubscriptionGroup
import co.syvelix.util.doWhenFoundOptions
import co.syvelix.util.logNonFatalException
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

object BrazeSubscriptionGroupAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): Map<BrazeSubscriptionGroup, Boolean> {
        try {
            val subscriptionGroupStatusMap = mutableMapOf<BrazeSubscriptionGroup, Boolean>()
            reader.doWhenFoundOptions(arrayOf("users")) {
                reader.doWhenFoundOptions(arrayOf("subscription_groups")) {
                    // These live outside the field callback so that the id and status callbacks of
                    // one entry can share them.
                    var group: BrazeSubscriptionGroup? = null
                    var status: Boolean? = null
                    reader.doWhenFoundOptions(arrayOf("id", "status")) { fieldIndex ->
                        when (fieldIndex) {
                            0 -> { // subscription group id
                                group = reader.nextString().let { id ->
                                    try {
                                        // An id that matches no BrazeSubscriptionGroup value makes
                                        // first throw NoSuchElementException. That becomes null,
                                        // so the entry is dropped.
                                        BrazeSubscriptionGroup.values().asSequence().first {
                                            it.subscriptionGroupId == id
                                        }
                                    } catch (e: NoSuchElementException) { null }
                                }
                            }
                            1 -> { // subscribed status
                                // Any other text gives null, so that entry is not stored. For
                                // example, "Subscribed" is lowercased and maps to true.
                                status = when (reader.nextString().lowercase(Locale.getDefault())) {
                                    "subscribed" -> true
                                    "unsubscribed" -> false
                                    else -> null
                                }
                            }
                        }

                        group?.takeIf { status != null }?.let {
                            // takeIf has already checked status, so the elvis return only
                            // satisfies the nullable type.
                            subscriptionGroupStatusMap[it] = status ?: return@let
                            // Clearing both fields stops a stored entry's group or status from
                            // pairing with the next entry's fields.
                            group = null
                            status = null
                        }
                    }
                }
            }
            return subscriptionGroupStatusMap
        } catch (e: Exception) { logNonFatalException(e) }
        // Any exception is logged, not thrown. The caller then gets an empty map, even if some
        // groups had already been stored in the local map.
        return emptyMap()
    }

    @ToJson
    fun toJson(response: Map<BrazeSubscriptionGroup, Boolean>): String { throw UnsupportedOperationException() }
}
