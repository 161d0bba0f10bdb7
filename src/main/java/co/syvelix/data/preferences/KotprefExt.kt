/*
 * Extension factories that let a KotprefModel declare preference-backed properties. Each returns a
 * delegate built from the given default, an optional key and a commit flag that falls back to the
 * model's commitAllPropertiesByDefault.
 */
package co.syvelix.data.preferences

import co.syvelix.data.model.pojo.referfriend.ReferAFriendModel
import co.syvelix.data.model.pojo.search.SearchHistoryEntryWrapper
import co.syvelix.data.model.service.VirtualCard

import com.chibatching.kotpref.KotprefModel

import kotlin.properties.ReadWriteProperty

/**
 * Reads and writes an AES-GCM encrypted string that may be null.
 */
fun KotprefModel.nullableEncryptedStringPref(
    default: String? = null,
    key: String? = null,
    commitByDefault: Boolean = commitAllPropertiesByDefault
): ReadWriteProperty<KotprefModel, String?> = NullableEncryptedStringPref(default, key, commitByDefault)

/**
 * EntityPref receives the model's Class object alongside the default, key and commit flag.
 */
fun KotprefModel.referAFriendPref(
        default: ReferAFriendModel = ReferAFriendModel.EMPTY,
        key: String? = null,
        commitByDefault: Boolean = commitAllPropertiesByDefault
): ReadWriteProperty<KotprefModel, ReferAFriendModel> =
        EntityPref(default, key, commitByDefault, ReferAFriendModel::class.java)

/**
 * A null key makes the delegate use the property's name as the key.
 */
fun KotprefModel.hashedLongPref(
    default: Long = 0L,
    key: String? = null,
    commitByDefault: Boolean = commitAllPropertiesByDefault
): ReadWriteProperty<KotprefModel, Long> = HashedLongPref(default, key, commitByDefault)

fun KotprefModel.searchHistoryPref(
    default: SearchHistoryEntryWrapper? = null,
    key: String? = null,
    commitByDefault: Boolean = commitAllPropertiesByDefault
): ReadWriteProperty<KotprefModel, SearchHistoryEntryWrapper?> =
    EntityPref(default, key, commitByDefault, SearchHistoryEntryWrapper::class.java)

/**
 * Same shape as referAFriendPref, with VirtualCard.EMPTY as the default.
 */
fun KotprefModel.testVirtualCardPref(
    default: VirtualCard = VirtualCard.EMPTY,
    key: String? = null,
    commitByDefault: Boolean = commitAllPropertiesByDefault
): ReadWriteProperty<KotprefModel, VirtualCard> = EntityPref(default, key, commitByDefault, VirtualCard::class.java)
