/*
 * Turns string values into prefixed, encrypted strings and back, so that marked fields can be
 * stored in JSON. encrypt hashes the plaintext into a nonce, encrypts with AES-GCM under a key
 * derived once at class load, and writes the prefix plus Base64 of the nonce followed by
 * ciphertext and tag. decrypt reverses this only for strings that carry the prefix. Both methods
 * pass null and empty input through unchanged, and both log and absorb every exception, so callers
 * never receive a throw.
 */
package com.norsavia.common.serialization;

import com.norsavia.utils.GriffinLogger;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/GCM protection for {@link GriffinSecret} string fields in JSON files.
 *
 * <p>Encrypted values carry a versioned "enc:v1:" prefix followed by Base64 of the nonce and
 * ciphertext, so they remain plain JSON strings. The nonce is derived from the plaintext
 * (SHA-256), so encrypting the same value always produces the same ciphertext.
 */
public final class SecretCodec {

	/**
	 * decrypt treats only strings starting with this marker as encrypted and returns anything else
	 * as read, so stored files stay readable only while the marker is unchanged.
	 */
	private static final String PREFIX = "enc:v1:";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * With a 128-bit tag every ciphertext is 16 bytes longer than its plaintext; NONCE_BYTES fixes
	 * where decrypt splits the nonce from the ciphertext.
	 */
	private static final int TAG_BITS = 128;
	private static final int NONCE_BYTES = 12;
	private static final int KEY_BYTES = 16;
	private static final String UTF8 = "UTF-8";

	/**
	 * Computed once during class initialization; if deriveKey throws, the class fails to
	 * initialize and neither method can be used.
	 */
	private static final SecretKeySpec KEY = deriveKey();

	private SecretCodec() {

	}

	/**
	 * Encrypts a secret for storage.
	 *
	 * @param plaintext cleartext value; null and empty are returned as-is
	 *
	 * @return versioned encoded value, or the plaintext if encryption fails (the failure
	 *         is logged)
	 */
	public static String encrypt(String plaintext) {

		if (plaintext == null || plaintext.isEmpty()) {
			return plaintext;
		}

		try {
			byte[] pt = plaintext.getBytes(UTF8);
			byte[] nonce = deriveNonce(pt);

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, nonce));
			byte[] ct = cipher.doFinal(pt); // ciphertext with GCM tag appended

			// The layout is nonce, then ciphertext with tag: for the 5-byte input "hello" that is
			// 12 + 5 + 16 = 33 bytes, which Base64 turns into 44 characters after the prefix.
			byte[] out = new byte[nonce.length + ct.length];
			System.arraycopy(nonce, 0, out, 0, nonce.length);
			System.arraycopy(ct, 0, out, nonce.length, ct.length);

			return PREFIX + Base64.getEncoder().encodeToString(out);
		} catch (Exception ex) {
			// Any failure, including a missing cipher or encoding, falls back to returning the
			// input unchanged instead of propagating the exception.
			GriffinLogger.error("Could not encrypt a secret field; storing it as cleartext.", ex);
			return plaintext;
		}
	}

	/**
	 * Decrypts a stored secret value.
	 *
	 * @param stored value read from the configuration file
	 *
	 * @return cleartext, the value unchanged if it is not encrypted (legacy), or null if it is
	 *         encrypted but cannot be decrypted (for example the key changed or the data was
	 *         tampered with)
	 */
	public static String decrypt(String stored) {

		if (stored == null || stored.isEmpty()) {
			return stored;
		}

		if (!stored.startsWith(PREFIX)) {
			return stored; // legacy cleartext value
		}

		try {
			byte[] raw = Base64.getDecoder().decode(stored.substring(PREFIX.length()));

			// Rejects payloads with no bytes after the nonce; a body shorter than the 16-byte tag
			// still passes here and is rejected by doFinal instead, reaching the same catch.
			if (raw.length <= NONCE_BYTES) {
				throw new IllegalArgumentException("Encoded secret is too short to hold a nonce");
			}

			byte[] nonce = Arrays.copyOf(raw, NONCE_BYTES);

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, nonce));
			// doFinal checks the tag over the bytes after the nonce and throws if the key or the
			// data differ, and the catch below turns that into null.
			byte[] pt = cipher.doFinal(raw, NONCE_BYTES, raw.length - NONCE_BYTES);

			return new String(pt, UTF8);
		} catch (Exception ex) {
			GriffinLogger.error("Could not decrypt a secret field; treating it as not configured.", ex);
			return null;
		}
	}

	/**
	 * Deterministically derives the GCM nonce for a plaintext, so encrypting the same value
	 * always yields the same ciphertext. A (key, nonce) pair is only ever reused for the
	 * identical plaintext, never for a different one.
	 */
	private static byte[] deriveNonce(byte[] pt) throws Exception {

		// A fixed label is hashed ahead of the plaintext, and only the first 12 of the 32 SHA-256
		// bytes are kept as the nonce.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update("griffin.gappj.nonce".getBytes(UTF8));
		md.update(pt);

		return Arrays.copyOf(md.digest(), NONCE_BYTES);
	}

	/** Derives the AES-128 key from a fixed passphrase; deterministic across runs and environments. */
	private static SecretKeySpec deriveKey() {

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] keyBytes = md.digest("Griffin .gappj field protection v1".getBytes(UTF8));

			// SHA-256 yields 32 bytes; only the first 16 are kept, giving an AES-128 key.
			return new SecretKeySpec(Arrays.copyOf(keyBytes, KEY_BYTES), "AES");
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot derive the JSON secret key", ex);
		}
	}
}
