/*
 * Holds the cap on wallet web view requests whose load times are tracked.
 */
@file:JvmName("WalletViewModelKt")

package co.syvelix.view.home.wallet

const val WALLET_WEB_VIEW_REQUEST_MAX_TIME_TRACKING = 3
