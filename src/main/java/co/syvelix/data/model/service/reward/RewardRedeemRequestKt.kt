/*
 * Declares a string constant that Java code reaches through the class RewardRedeemRequestKt.
 */
@file:JvmName("RewardRedeemRequestKt")

package co.syvelix.data.model.service.reward

const val REQUEST_PARAM_KEY_REDEEM_REQUEST = "REWARD_REDEEM_REQUEST"
