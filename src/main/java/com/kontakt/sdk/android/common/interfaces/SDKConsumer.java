package com.kontakt.sdk.android.common.interfaces;

/**
 * Accepts one value.
 */
public interface SDKConsumer<T> {

    void accept(T value);
}
