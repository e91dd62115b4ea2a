/*
 * Checks that SecretCodec.encrypt gives a Base64 value with an enc:v1: prefix, that the same input
 * always gives the same output, and that the value decrypts back. Empty text stays empty. decrypt
 * is expected to return unprefixed text unchanged, and to return null when the payload is altered
 * or too short.
 */
package com.norsavia.common.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import org.junit.jupiter.api.Test;

public class SecretCodecTest {

    @Test
    void encryptedValueDecryptsToTheSameText() {
        String enc = SecretCodec.encrypt("pa55 wörd");
        assertTrue(enc.startsWith("enc:v1:") && !enc.contains("pa55"), enc);
        // Equal outputs for equal inputs mean the encryption is deterministic.
        assertEquals(enc, SecretCodec.encrypt("pa55 wörd"));
        assertEquals("pa55 wörd", SecretCodec.decrypt(enc));
    }

    @Test
    void cleartextPassesAndTamperedOrShortValuesGiveNull() {
        assertEquals("legacy secret", SecretCodec.decrypt("legacy secret"));
        assertEquals("", SecretCodec.encrypt(""));
        byte[] raw = Base64.getDecoder().decode(SecretCodec.encrypt("secret").substring("enc:v1:".length()));
        // Flipping one bit of the last byte must make decryption fail instead of giving altered
        // text.
        raw[raw.length - 1] ^= 1;
        assertNull(SecretCodec.decrypt("enc:v1:" + Base64.getEncoder().encodeToString(raw)));
        assertNull(SecretCodec.decrypt("enc:v1:AAAA"));
    }
}
