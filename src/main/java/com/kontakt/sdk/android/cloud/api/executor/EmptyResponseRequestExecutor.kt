/*
 * Runs a request whose response carries no body, blocking, through a callback, or suspending; only
 * success or failure matters, so nothing is returned. Subclasses supply the Retrofit call and the
 * suspending request.
 */
package com.kontakt.sdk.android.cloud.api.executor

import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.util.ErrorUtils
import com.kontakt.sdk.android.cloud.util.handleHttpError
import java.io.IOException
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

/**
 * Executor for requests which has empty response
 */

abstract class EmptyResponseRequestExecutor {

    @Throws(IOException::class, KontaktCloudException::class)
    fun execute() {
        val response = prepareCall().execute()

        if (response.isSuccessful) {
            return
        }

        throw ErrorUtils.prepareKontaktCloudException(response)
    }

    fun execute(callback: CloudCallback<Void>) {
        val call = prepareCall()
        call.enqueue(CloudCallbackWrapper(callback))
    }

    suspend fun executeSuspending() {
        try {
            val response = makeSuspendingRequest()
            // A failed status does not throw on its own here, so it is wrapped in an HttpException
            // and handled by handleHttpError, the same way as an HttpException thrown by the
            // request.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
        } catch (e: HttpException) {
            handleHttpError(e)
        }
    }

    abstract fun prepareCall(): Call<Void>
    abstract suspend fun makeSuspendingRequest(): Response<Unit>

}
