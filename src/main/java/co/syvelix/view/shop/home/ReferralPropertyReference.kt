/*
 * A hand-built Kotlin mutable property reference to UserPreferences.referral, bound to the given
 * preferences as receiver; get and set go through that property, while name, signature and owner
 * describe it to Kotlin reflection.
 */
package co.syvelix.view.shop.home

import co.syvelix.data.model.pojo.referfriend.ReferAFriendModel
import co.syvelix.data.preferences.UserPreferences

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ReferralPropertyReference(preferences: UserPreferences) : MutablePropertyReference0(preferences) {

	override fun get(): Any = (receiver as UserPreferences).referral
	/**
	 * The cast throws ClassCastException unless the value is a ReferAFriendModel.
	 */
	override fun set(value: Any?) { (receiver as UserPreferences).referral = value as ReferAFriendModel }

	override val name: String get() = "referral"

	override fun getSignature(): String = "getReferral()Lco/syvelix/data/model/pojo/referfriend/ReferAFriendModel;"

	override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(UserPreferences::class.java)
}
