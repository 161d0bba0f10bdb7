/*
 * Sealed base type of RepaymentMethod.details; it declares no members itself.
 */
package co.syvelix.data.model.service

sealed class RepaymentMethodDetails
