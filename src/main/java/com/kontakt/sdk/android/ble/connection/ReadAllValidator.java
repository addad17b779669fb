package com.kontakt.sdk.android.ble.connection;

import android.util.Base64;

import com.kontakt.sdk.android.ble.security.SecureFormat;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Checks a device's answer to a secure request: it must open with the device password and carry
 * the OK response code.
 */
public class ReadAllValidator {

    private final String password;

    public ReadAllValidator(String password) {
        this.password = password;
    }

    /**
     * @param response the answer in Base64
     * @return the data that follows the response code
     * @throws ReadAllError when the device answered with another response code
     * @throws GeneralSecurityException when the answer does not open with the password
     */
    public byte[] validate(String response) throws ReadAllError, GeneralSecurityException {
        if (response == null) {
            throw new GeneralSecurityException("No answer from the device");
        }
        byte[] frame = Base64.decode(response, Base64.DEFAULT);
        if (frame.length < 2) {
            throw new GeneralSecurityException("Answer too short");
        }
        byte[] plain = SecureFormat.open(password, Arrays.copyOfRange(frame, 1, frame.length));
        int responseCode = plain[0] & 0xFF;
        if (responseCode != SecureFormat.RESPONSE_OK) {
            throw new ReadAllError(responseCode);
        }
        return Arrays.copyOfRange(plain, 1, plain.length);
    }

    /**
     * What a failed validation means for the caller: a stale token, another refusal, or an answer
     * that does not open.
     */
    static ErrorCause causeOf(Exception e) {
        if (e instanceof ReadAllError) {
            return ((ReadAllError) e).responseCode == SecureFormat.RESPONSE_TOKEN_EXPIRED
                    ? ErrorCause.TOKEN_EXPIRED : ErrorCause.INCORRECT_RESPONSE;
        }
        return ErrorCause.VERIFICATION_FAILED;
    }

    /**
     * The device refused the request with the response code.
     */
    public static class ReadAllError extends Exception {

        public final int responseCode;

        public ReadAllError(int responseCode) {
            super("Device answered with response code " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
