/*
 * Reasons an operation on a connected device failed, passed to AuthorizationCallback.onFailure and
 * WriteListener.onWriteFailure.
 */
package com.kontakt.sdk.android.ble.connection;

public enum ErrorCause {
    GATT_FAILURE,
    FEATURE_NOT_SUPPORTED,
    INCORRECT_VALUE,
    INCORRECT_RESPONSE,
    OPERATION_NOT_ALLOWED,
    VERIFICATION_FAILED,
    AUTHORIZATION_FAILED,
    ID_NOT_FOUND,
    TOKEN_EXPIRED,
    TOO_MUCH_DATA_REQUESTED,

    INVALID_FORMAT,

    INTERNAL_ERROR,

    PACKET_EXPIRED,

    NOT_A_RESPONSE,
    INVALID,
    PASSWORD_EMPTY,

    MISSING_CHARACTERISTIC
}
