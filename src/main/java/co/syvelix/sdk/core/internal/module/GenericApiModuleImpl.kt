/*
 * Provides one shared instance of AbstractApiModule that adds no members of its own.
 */
package co.syvelix.sdk.core.internal.module

internal object GenericApiModuleImpl : AbstractApiModule()
