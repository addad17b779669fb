package com.kontakt.sdk.android.cloud.response;

/**
 * Receives the result of an asynchronous cloud request.
 */
public interface CloudCallback<T> {

    void onSuccess(T response, CloudHeaders headers);

    void onError(CloudError error);
}
