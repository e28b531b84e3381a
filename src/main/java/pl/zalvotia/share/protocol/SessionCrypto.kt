package pl.zalvotia.share.protocol

import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The session's cryptography: X25519 agreement, the Ed25519 identity check and AES-GCM sealing.
 * Keys travel raw (32 bytes); the JCA takes them behind their X.509 SubjectPublicKeyInfo prefix.
 */
object SessionCrypto {
    private val X25519_PREFIX = "302a300506032b656e032100".hexToByteArray()
    private val ED25519_PREFIX = "302a300506032b6570032100".hexToByteArray()
    private const val NONCE_SIZE = 12
    private val random = SecureRandom()

    fun x25519KeyPair(): KeyPair = KeyPairGenerator.getInstance("X25519").generateKeyPair()

    /** The raw 32-byte key of an X25519 or Ed25519 public key. */
    fun rawPublic(key: PublicKey): ByteArray = key.encoded.copyOfRange(X25519_PREFIX.size, X25519_PREFIX.size + 32)

    /** The inner key: SHA-256 of the X25519 secret shared with the peer's raw key. */
    fun innerKey(own: PrivateKey, peerRaw: ByteArray): ByteArray {
        val agreement = KeyAgreement.getInstance("X25519")
        agreement.init(own)
        // The peer's key from the provider that took the own key, which may not take another's.
        val peer = KeyFactory.getInstance("X25519", agreement.provider).generatePublic(X509EncodedKeySpec(X25519_PREFIX + peerRaw))
        agreement.doPhase(peer, true)
        return MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret())
    }

    /** True when [signature] is the Ed25519 signature of [message] by the raw [identity] key. */
    fun verify(identity: ByteArray, message: ByteArray, signature: ByteArray): Boolean = try {
        val key = KeyFactory.getInstance("Ed25519").generatePublic(X509EncodedKeySpec(ED25519_PREFIX + identity))
        Signature.getInstance("Ed25519").run {
            initVerify(key)
            update(message)
            verify(signature)
        }
    } catch (e: GeneralSecurityException) {
        false
    }

    /** header + nonce + AES-GCM(plain), with the header as associated data. */
    fun seal(key: ByteArray, header: ByteArray, plain: ByteArray): ByteArray {
        val nonce = ByteArray(NONCE_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        cipher.updateAAD(header)
        return header + nonce + cipher.doFinal(plain)
    }

    /** The plaintext of a frame sealed behind a header of [headerSize] bytes, or null if it fails. */
    fun open(key: ByteArray, frame: ByteArray, headerSize: Int): ByteArray? = try {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val nonce = GCMParameterSpec(128, frame, headerSize, NONCE_SIZE)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), nonce)
        cipher.updateAAD(frame, 0, headerSize)
        cipher.doFinal(frame, headerSize + NONCE_SIZE, frame.size - headerSize - NONCE_SIZE)
    } catch (e: GeneralSecurityException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }
}
