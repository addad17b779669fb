package com.kontakt.sdk.android.common.util;

import java.util.Arrays;

/**
 * Builds a hash code from values in order. build() starts the builder over, so a builder kept for
 * many keys gives each key the same hash every time.
 */
public final class HashCodeBuilder {

    private int result = 17;

    private HashCodeBuilder() {
    }

    public static HashCodeBuilder init() {
        return new HashCodeBuilder();
    }

    public HashCodeBuilder append(Object value) {
        result = 31 * result + Arrays.deepHashCode(new Object[]{value});
        return this;
    }

    public int build() {
        int hash = result;
        result = 17;
        return hash;
    }
}
