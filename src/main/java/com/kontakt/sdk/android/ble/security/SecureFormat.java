package com.kontakt.sdk.android.ble.security;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secure format that devices, the cloud and this SDK share. A message is sealed with
 * AES-GCM under a key made from the device password (SHA-256 of its UTF-8 bytes), the 12-byte
 * nonce first. A request holds a type byte, a token (four bytes, little-endian) that must not be
 * older than the last one the device processed, then the request's data. An answer from the
 * device is a frame byte (0) followed by the sealed response code byte and the answer's data.
 */
public final class SecureFormat {

    public static final byte READ_ALL = 1;
    public static final byte CONFIG = 2;

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_TOKEN_EXPIRED = 1;
    public static final int RESPONSE_INVALID = 2;

    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecureFormat() {
    }

    public static byte[] request(String password, byte type, int token, byte[] data) {
        byte[] plain = ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(type).putInt(token).put(data).array();
        return seal(password, plain);
    }

    public static byte[] answer(String password, int responseCode, byte[] data) {
        byte[] plain = new byte[1 + data.length];
        plain[0] = (byte) responseCode;
        System.arraycopy(data, 0, plain, 1, data.length);
        byte[] sealed = seal(password, plain);
        byte[] frame = new byte[1 + sealed.length];
        System.arraycopy(sealed, 0, frame, 1, sealed.length);
        return frame;
    }

    public static byte[] seal(String password, byte[] plain) {
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(password), new GCMParameterSpec(TAG_BITS, nonce));
            byte[] sealed = cipher.doFinal(plain);
            byte[] result = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, result, NONCE_LENGTH, sealed.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws GeneralSecurityException when the data was not sealed with this password or was
     *                                  changed
     */
    public static byte[] open(String password, byte[] sealed) throws GeneralSecurityException {
        if (sealed.length < NONCE_LENGTH) {
            throw new GeneralSecurityException("Sealed data too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(password),
                new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(sealed, 0, NONCE_LENGTH)));
        return cipher.doFinal(sealed, NONCE_LENGTH, sealed.length - NONCE_LENGTH);
    }

    private static SecretKeySpec key(String password) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
