/*
 * Carries the outcome of one API request: an optional value, the HTTP status code, a readable
 * message looked up from that code, and an ETag built from the raw header value. Instances are
 * created only through Builder or the of(int) shortcut, and all their fields are final. get guards
 * the value with a state check, so a caller should test isPresent first whenever a status may come
 * without a value.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

public final class HttpResult<T> {

    /**
     * A fixed status-to-text table that the static block fills once and that is only read
     * afterwards. Codes that are not listed have no entry.
     */
    private static final Map<Integer, String> API_STATUS_INFO_MAP;

    static {
        API_STATUS_INFO_MAP = new HashMap<>();
        API_STATUS_INFO_MAP.put(200, "Request has been valid and successful");
        API_STATUS_INFO_MAP.put(201, "Entity has been created successfully");
        API_STATUS_INFO_MAP.put(303, "Request has been valid, but needed to be redirected elsewhere");
        API_STATUS_INFO_MAP.put(400, "Request contains invalid values or is in invalid format");
        API_STATUS_INFO_MAP.put(401, "Unauthorized access. Most likely Api-Key hasn’t been sent or empty");
        API_STATUS_INFO_MAP.put(403, "The request was a valid request, but the server is refusing to respond to it");
        API_STATUS_INFO_MAP.put(404, "Resource not found");
        API_STATUS_INFO_MAP.put(405, "A request was made of a resource using a request method not supported by that resource; for example, using GET on a form which requires data to be presented via POST, or using PUT on a read-only resource.");
        API_STATUS_INFO_MAP.put(409, "Request could not be processed because of conflict");
        API_STATUS_INFO_MAP.put(415, "Version or Mediatype not found");
        API_STATUS_INFO_MAP.put(422, "Parameters validation error");
        API_STATUS_INFO_MAP.put(500, "Internal Server Error occured");
        API_STATUS_INFO_MAP.put(502, "The server was acting as a gateway or proxy and received an invalid response from the upstream server.");
        API_STATUS_INFO_MAP.put(504, "The server is currently unavailable (because it is overloaded or down for maintenance). Generally, this is a temporary state");
        API_STATUS_INFO_MAP.put(304, "The resource has not been modified since the version specified by the request header If-None-Match.");
    }

    private final T result;
    private final int httpStatus;
    private final String message;
    private final ETag eTag;

    private HttpResult(Builder<T> builder) {
        this.result = builder.value;
        this.httpStatus = builder.httpStatus;
        // An unlisted code falls back to an empty message. For example, a Builder whose status was
        // never set keeps 0, which has no entry, so getMessage returns "".
        String m = API_STATUS_INFO_MAP.get(httpStatus);
        this.message = m == null ? "" : m;
        // etagValue is null when setETagValue was never called, and ETag.of receives it as is.
        this.eTag = ETag.of(builder.etagValue);
    }

    public T get() {
        // This check fails whenever no value was set, for example after of(404). The failure
        // message names the status and its table text.
        Preconditions.checkState(isPresent(),
                String.format("Invalid http status: %d (%s). Result is null.", httpStatus, API_STATUS_INFO_MAP.get(httpStatus)));
        return result;
    }

    public int getStatusCode() {
        return httpStatus;
    }

    public boolean isPresent() {
        // Presence depends only on the value, not on the status: a result with status 200 built
        // without setValue is still absent.
        return result != null;
    }

    public String getMessage() {
        return message;
    }

    public boolean isETagPresent() {
        return eTag != null;
    }

    public ETag getETag() {
        // Throws through checkNotNull when eTag is null, so callers check isETagPresent first.
        Preconditions.checkNotNull(eTag, "ETag is not present");
        return eTag;
    }

    /**
     * Shortcut for a result that carries only a status and no value; FirmwareMapFunction uses
     * of(404) to represent a failed file download.
     */
    public static <T> HttpResult<T> of(int httpStatus) {
        return new Builder<T>().setHttpStatus(httpStatus).build();
    }


    /**
     * A mutable builder whose setters return the builder for chaining. build reads the current
     * fields into a new HttpResult, so the builder can still be changed or reused afterwards.
     */
    public static final class Builder<T> {

        private T value;
        private int httpStatus;
        private String etagValue;

        public Builder setValue(T value) {
            this.value = value;
            return this;
        }

        public Builder setHttpStatus(int httpStatus) {
            this.httpStatus = httpStatus;
            return this;
        }

        public Builder setETagValue(String etagValue) {
            this.etagValue = etagValue;
            return this;
        }

        public HttpResult<T> build() {
            return new HttpResult<>(this);
        }
    }
}
