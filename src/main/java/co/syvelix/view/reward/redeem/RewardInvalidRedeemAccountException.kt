/*
 * Exception type for the redeem flow; it carries no message or cause.
 */
package co.syvelix.view.reward.redeem

class RewardInvalidRedeemAccountException : Exception()
