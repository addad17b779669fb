package com.kontakt.sdk.android.ble.connection;

/**
 * Receives the result of a characteristic write.
 */
public interface WriteListener {

    /**
     * Shared listener that ignores both outcomes.
     */
    WriteListener NOOP_LISTENER = new WriteListener() {
        @Override
        public void onWriteSuccess(WriteResponse response) {}
        @Override
        public void onWriteFailure(ErrorCause cause) {}
    };

    void onWriteSuccess(WriteResponse response);

    void onWriteFailure(ErrorCause cause);

    /**
     * When the write was answered, in Unix seconds, and the device's answer in Base64 where the
     * write asked for one (null otherwise).
     */
    class WriteResponse {

        private final long unixTimestamp;
        private final String extra;

        public WriteResponse(long unixTimestamp, String extra) {
            this.unixTimestamp = unixTimestamp;
            this.extra = extra;
        }

        public long getUnixTimestamp() {
            return unixTimestamp;
        }

        public String getExtra() {
            return extra;
        }
    }
}
