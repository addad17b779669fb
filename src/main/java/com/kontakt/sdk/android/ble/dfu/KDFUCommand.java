package com.kontakt.sdk.android.ble.dfu;

/**
 * Commands of the firmware update protocol, written to the command characteristic; the device
 * answers each on the response characteristic, starting with the same code.
 */
public enum KDFUCommand {
    GET_STATE((byte) 0x01),
    ERASE((byte) 0x02),
    START_TRANSACTION((byte) 0x03),
    FINALIZE_TRANSACTION((byte) 0x04),
    ACTIVATE((byte) 0x05);

    private final byte code;

    KDFUCommand(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public byte[] getCodeAsArray() {
        return new byte[]{code};
    }

    /**
     * The command with the code, or null for an unknown code.
     */
    public static KDFUCommand fromCode(byte code) {
        for (KDFUCommand command : values()) {
            if (command.code == code) {
                return command;
            }
        }
        return null;
    }
}
