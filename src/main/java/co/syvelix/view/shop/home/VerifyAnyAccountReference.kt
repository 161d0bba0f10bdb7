/*
 * A function object that calls verifyAnyAccount on its MfaViewModel with each
 * MFAVerificationHandler; getName, getSignature and getOwner return that method's name, JVM
 * signature and owning class, as a Kotlin function reference would.
 */
package co.syvelix.view.shop.home

import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.view.mfa.MfaViewModel

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class VerifyAnyAccountReference(private val receiver: MfaViewModel) : (MFAVerificationHandler) -> Unit {
	override fun invoke(p1: MFAVerificationHandler) { (receiver as MfaViewModel).verifyAnyAccount(p1) }
	fun getName(): String = "verifyAnyAccount"
	fun getSignature(): String = "verifyAnyAccount(Lco/syvelix/data/repository/MFAVerificationHandler;)V"
	fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(MfaViewModel::class.java)
}
