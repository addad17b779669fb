package com.kontakt.sdk.android.common.util;

import java.util.Objects;

/**
 * Compares pairs of values in order; the result is true only when every pair is equal.
 */
public final class SDKEqualsBuilder {

    private boolean equal = true;

    private SDKEqualsBuilder() {
    }

    public static SDKEqualsBuilder start() {
        return new SDKEqualsBuilder();
    }

    public SDKEqualsBuilder equals(Object first, Object second) {
        equal = equal && Objects.deepEquals(first, second);
        return this;
    }

    public boolean result() {
        return equal;
    }
}
