/*
 * Holds the key naming the activities pagination request parameter.
 */
@file:JvmName("RewardActivityResponseKt")

package co.syvelix.data.model.service.reward

const val REQUEST_PARAM_KEY_ACTIVITIES_PAGINATION = "ACTIVITIES_PAGINATION"
