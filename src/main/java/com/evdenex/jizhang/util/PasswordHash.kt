package com.evdenex.jizhang.util

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Password hashing utilities (SHA-256 with a random salt).
 */
object PasswordHash {

    /** Generate a random lowercase-hex salt. */
    fun newSalt(): String {
        // Sixteen random bytes give a 32-character salt.
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // Java's %x formats a negative Byte as unsigned, so every byte becomes exactly two hex
        // digits.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /** SHA-256 of (salt + password), lowercase hex. */
    fun hash(password: String, salt: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // Salt goes in before the password, both as UTF-8; changing either the order or the
        // charset changes every hash.
        md.update(salt.toByteArray(Charsets.UTF_8))
        md.update(password.toByteArray(Charsets.UTF_8))
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /** Verify a candidate password against a stored salt + hash. */
    fun verify(password: String, salt: String, expected: String): Boolean {
        // An empty salt or stored hash rejects every candidate without hashing.
        if (salt.isEmpty() || expected.isEmpty()) return false
        return hash(password, salt) == expected
    }

    /** Exactly 4 digits. */
    fun isValid(password: String): Boolean =
        password.length == 4 && password.all { it.isDigit() }
}
