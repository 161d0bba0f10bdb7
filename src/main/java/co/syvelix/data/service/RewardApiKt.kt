/*
 * Holds the path prefixes and header name used by RewardApi annotations, plus the public activity
 * page size of 20.
 */
@file:JvmName("RewardApiKt")

package co.syvelix.data.service

internal const val BEAM_API_V3_PREFIX = "v3/public"
internal const val BEAM_API_V4_ZIP_PREFIX = "v4/zip/reward"
internal const val BEAM_API_V4_BEAMERS_PREFIX = "v4/beamers/reward"
internal const val BEAM_API_DEVICE_STATUS_HEADER = "X-HEADER-DEVICE-STATUS"

const val BEAM_API_ACTIVITIES_MAX_PAGINATION_RECORD_NUMBER = 20
