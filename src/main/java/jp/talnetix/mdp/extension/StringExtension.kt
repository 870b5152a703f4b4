/*
 * Extensions that encode a String's UTF-8 bytes as Base64 or as a lowercase hex MD5 digest.
 */
package jp.talnetix.mdp.extension

import java.security.MessageDigest
import java.util.Base64

/**
 * Encode in Base64-Encode
 */
fun String.encodeBase64(): String {
    return Base64.getEncoder()
        .encodeToString(toByteArray())
}

/**
 * Return md5 value.
 */
fun String.toMd5Hex(): String {
    val digest: ByteArray = MessageDigest.getInstance("MD5")
        .digest(this.toByteArray())
    val sb = StringBuilder(2 * digest.size)
    for (b in digest) {
        // Masking undoes sign extension: byte 0xFF is -1 as an Int, shr 4 leaves -1, and `and 0xf`
        // gives 15, which is 'f'.
        sb.append("0123456789abcdef"[b.toInt() shr 4 and 0xf])
            .append("0123456789abcdef"[b.toInt() and 0xf])
    }
    return sb.toString()
}
