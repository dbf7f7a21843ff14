/*
 * Encrypts and decrypts sync payloads with a passphrase. encrypt derives an AES key from the
 * passphrase and a fresh random salt, seals the data with GCM, and prepends the header, salt and
 * IV. decrypt reads that layout back, derives the key again from the stored salt, and opens the
 * data. Both directions rely on the same constants, so any change to the layout must be made on
 * both sides.
 */
package com.evdenex.jizhang.data

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * 同步文件的客户端加密（v1：PBKDF2-HMAC-SHA256 派生密钥 + AES-256-GCM）。
 *
 * 上传到 WebDAV 的是密文。密钥只来自用户的同步口令，不上传；口令丢了密文就解不开。
 *
 * 布局：
 *   [magic 4B "JZS" + 0x01] [salt 16B] [iv 12B] [ciphertext || GCM tag 16B]
 * magic 末字节 1 即格式版本。
 */
object SyncCrypto {
    /**
     * The last header byte is the format version; isEncrypted compares all four bytes, so a file
     * with any other version is rejected as not this format.
     */
    private val MAGIC = byteArrayOf(0x4A, 0x5A, 0x53, 0x01) // "JZS" + 版本 1

    private const val SALT_LEN = 16
    private const val IV_LEN = 12
    private const val TAG_BITS = 128
    /**
     * Only salt and IV travel inside the blob, so changing ITERS, KEY_BITS or the lengths makes
     * every existing file undecryptable.
     */
    private const val ITERS = 200_000
    private const val KEY_BITS = 256

    /** 是否是本 App 加密过的文件（看文件头）。 */
    fun isEncrypted(blob: ByteArray): Boolean =
        blob.size > MAGIC.size + SALT_LEN + IV_LEN &&
            blob.copyOfRange(0, MAGIC.size).contentEquals(MAGIC)

    /**
     * Each call runs 200,000 PBKDF2 rounds, so every encrypt and decrypt pays this cost once; the
     * 256-bit output becomes the AES key.
     */
    fun deriveKey(passphrase: String, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(passphrase.toCharArray(), salt, ITERS, KEY_BITS)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        return SecretKeySpec(factory.generateSecret(spec).encoded, "AES")
    }

    /** 用同步口令加密 [plain]。每次加密换新随机 salt + IV。rnd 可注入。 */
    fun encrypt(plain: ByteArray, passphrase: String, rnd: SecureRandom = SecureRandom()): ByteArray {
        val salt = ByteArray(SALT_LEN).also(rnd::nextBytes)
        val iv = ByteArray(IV_LEN).also(rnd::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(passphrase, salt), GCMParameterSpec(TAG_BITS, iv))
        val ct = cipher.doFinal(plain)
        // Output is plaintext plus 48 bytes (4 header, 16 salt, 12 IV, 16 tag); e.g. 100 plain
        // bytes give a 148-byte blob.
        return MAGIC + salt + iv + ct
    }

    /** 用同步口令解密。口令不对 / 文件被改 / 不是本格式，都抛 [SyncCryptoException]。 */
    fun decrypt(blob: ByteArray, passphrase: String): ByteArray {
        if (!isEncrypted(blob)) throw SyncCryptoException("不是本 App 的同步文件（缺少文件头）")
        var p = MAGIC.size
        val salt = blob.copyOfRange(p, p + SALT_LEN); p += SALT_LEN
        val iv = blob.copyOfRange(p, p + IV_LEN); p += IV_LEN
        // The tag sits at the end of this remainder; a remainder shorter than the tag fails in
        // doFinal and is reported like a wrong passphrase.
        val ct = blob.copyOfRange(p, blob.size)
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(passphrase, salt), GCMParameterSpec(TAG_BITS, iv))
            cipher.doFinal(ct)
        } catch (e: Exception) {
            // 口令错与文件被篡改在 GCM 下不可区分（同一个 tag 校验失败）——统一提示可能原因
            throw SyncCryptoException("同步口令不对，或云端文件已损坏", e)
        }
    }
}
