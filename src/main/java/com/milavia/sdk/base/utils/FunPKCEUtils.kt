/*
 * Makes a random code verifier and derives a challenge from it with SHA-256.
 */
package com.`milavia`.sdk.base.utils

import java.security.MessageDigest
import java.security.SecureRandom

object FunPKCEUtils {
    private const val BYTE_ARRAY_SIZE = 32

    fun generateCodeVerifier(): String {
        // 字母与数字组成的字符集
        val charset = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val random = SecureRandom()
        // Produces 32 characters, each picked with SecureRandom from a 62-character alphabet.
        return (1..BYTE_ARRAY_SIZE)
            .map { charset[random.nextInt(charset.size)] }
            .joinToString("")
    }

    internal fun generateCodeChallenge(codeVerifier: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray())
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters.
        return bytes.joinToString(separator = "") { "%02x".format(it) }
    }
}
