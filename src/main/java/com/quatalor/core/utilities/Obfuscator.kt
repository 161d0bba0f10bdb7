/*
 * Encodes and decodes strings by XOR-ing each character with a repeating key built from the SHA-1
 * digest of the constructor argument. Because XOR undoes itself, reveal both encodes and decodes.
 * One helper logs an encoded string as a list of char codes, and another rebuilds a string from
 * such codes and decodes it.
 */
package com.quatalor.core.utilities

import android.util.Log
import java.security.MessageDigest

class Obfuscator(saltSource: String) {

    /**
     * Uppercase hex of the 20-byte digest, so always 40 characters; fixed at construction and
     * shared by every call.
     */
    val salt: String = hashSaltUsingSHA1(saltSource)

    private fun hashSaltUsingSHA1(input: String): String {
        return MessageDigest.getInstance("SHA-1").digest(input.toByteArray()).joinToString("") {"%02X".format(it)}
    }

    fun reveal(input: String): String {
        val toReturn = input.toCharArray()

        toReturn.indices.forEach {
            // The key character repeats every 40 positions. For example, 'A' (65) XOR '0' (48)
            // gives 113, and 113 XOR 48 gives 65 back.
            toReturn[it] = (toReturn[it].code xor salt.toCharArray()[it % salt.length].code).toChar()
        }

        return String(toReturn)
    }

    // Logs the obfuscated form of the input as an array literal of char codes
    fun hexByObfuscatingString(input: String): String? {
        val obfuscatedInput = reveal(input)
        val doubleObfuscatedInput = reveal(obfuscatedInput)
        // Checks that a second pass restores the input; if it does not, nothing is logged and null
        // is returned.
        if (doubleObfuscatedInput == input) {
            val stringToLog = StringBuilder()
            stringToLog.append("var obfuscatedKey = arrayOf(")
            for (codePoint in obfuscatedInput.indices) {
                stringToLog.append(obfuscatedInput[codePoint].code)
                if (codePoint != obfuscatedInput.length - 1) {
                    stringToLog.append(", ")
                } else {
                    stringToLog.append(")")
                }
            }
            Log.d("Obfuscation", stringToLog.toString())
            return obfuscatedInput
        }
        return null
    }

    fun deobfuscateString(input: IntArray): String {
        val stringToReveal = StringBuilder()
        for (codePoint in input.indices) {
            stringToReveal.append(input[codePoint].toChar())
        }
        return reveal(stringToReveal.toString())
    }
}
