package com.kontakt.sdk.android.ble.dfu;

/**
 * Result codes of the firmware update protocol.
 */
public enum KDFUResponse {
    SUCCESS((byte) 0x00),
    IMAGE_CHECKSUM_INVALID((byte) 0x01),
    IMAGE_HEADER_INVALID((byte) 0x02),
    IMAGE_SIZE_INVALID((byte) 0x03),
    FAILURE((byte) 0x04),
    FATAL((byte) 0x05),
    INVALID_STATE((byte) 0x06),
    DISABLED((byte) 0x07);

    private final byte code;

    KDFUResponse(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * The response with the code, or null for an unknown code.
     */
    public static KDFUResponse fromCode(byte code) {
        for (KDFUResponse response : values()) {
            if (response.code == code) {
                return response;
            }
        }
        return null;
    }
}
