/*
 * Shared request flow for endpoints that return a typed body T, offered as a blocking, callback or
 * suspending call. Subclasses build the Retrofit call and the suspending request.
 */
package com.kontakt.sdk.android.cloud.api.executor

import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.util.ErrorUtils
import com.kontakt.sdk.android.cloud.util.handleHttpError
import java.io.IOException
import retrofit2.Call
import retrofit2.HttpException

/**
 * An executor which specifies common request logic
 */

abstract class RequestExecutor<T> {

    @Throws(IOException::class, KontaktCloudException::class)
    open fun execute(): T {
        val response = prepareCall().execute()

        if (response.isSuccessful) {
            // A successful response must carry a body; a null body throws NullPointerException
            // here.
            return response.body()!!
        }

        throw ErrorUtils.prepareKontaktCloudException(response)
    }

    open fun execute(callback: CloudCallback<T>) {
        val call = prepareCall()
        call.enqueue(CloudCallbackWrapper(callback))
    }

    open suspend fun executeSuspending(): T {
        try {
            return makeSuspendingRequest()
        } catch (e: HttpException) {
            handleHttpError(e)
        }
    }

    protected abstract fun params(): Map<String, String>
    protected abstract fun prepareCall(): Call<T>
    protected abstract suspend fun makeSuspendingRequest(): T

}
