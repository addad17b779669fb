package com.kontakt.sdk.android.cloud.api.executor

import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.response.CloudError
import com.kontakt.sdk.android.cloud.response.CloudHeaders
import com.kontakt.sdk.android.cloud.util.ErrorUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands a Retrofit result to a CloudCallback: a 2xx body to onSuccess, anything else to onError.
 */
class CloudCallbackWrapper<T>(private val callback: CloudCallback<T>) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            callback.onSuccess(response.body() as T, CloudHeaders(response.headers()))
        } else {
            callback.onError(ErrorUtils.parseError(response))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        callback.onError(CloudError(0, t.message ?: t.toString()))
    }
}
