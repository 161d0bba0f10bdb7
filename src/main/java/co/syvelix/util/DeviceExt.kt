package co.syvelix.util

import android.nfc.NfcAdapter
import co.syvelix.ZipApp

/**
 * Returns true if there is an NFC adapter on the device
 */
fun isNFCAvailable(): Boolean = NfcAdapter.getDefaultAdapter(ZipApp.context) != null

/**
 * Returns true if the NFC adapter is enabled
 */
fun isNFCEnabled(): Boolean = NfcAdapter.getDefaultAdapter(ZipApp.context)?.isEnabled ?: false
