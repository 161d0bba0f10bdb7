package co.syvelix.view.shop.home

import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.view.mfa.MfaViewModel

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference to verifyAnyAccount, arity 1, bound to the given view model.
 */
class VerifyAnyAccountReference(model: MfaViewModel) : FunctionReference(1, model), (MFAVerificationHandler) -> Unit {
	override fun invoke(p1: MFAVerificationHandler) { (receiver as MfaViewModel).verifyAnyAccount(p1) }
	override fun getName(): String = "verifyAnyAccount"
	/**
	 * Uses the JVM descriptor form of verifyAnyAccount.
	 */
	override fun getSignature(): String = "verifyAnyAccount(Lco/syvelix/data/repository/MFAVerificationHandler;)V"
	override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(MfaViewModel::class.java)
}
