/*
 * The wallet path has no leading slash, so Retrofit resolves it under the base URL's path.
 */
@file:JvmName("WalletApiKt")

package co.syvelix.data.service

internal const val API_PATH_WALLET_OVERVIEW = "wallet/overview"
