/*
 * Checks that an ETag and its value are both non-null. The ETag itself is checked first, so
 * getValue is never called on null.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.util.Preconditions;

final class HttpValidator {

    private HttpValidator() {
    }

    public static void validateETag(ETag eTag) {
        Preconditions.checkNotNull(eTag, "ETag is null.");
        Preconditions.checkNotNull(eTag.getValue(), "ETag's value is null.");
    }
}
