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
 * Executor for calls which do not return a parsable result (only an http code), thus
 * the call type is always [Void].
 */
internal abstract class EmptyResponseRequestExecutor {
    /**
     * Each call builds a fresh Call, because a Retrofit Call can be executed or enqueued only
     * once.
     */
    abstract fun prepareCall(): Call<Void>
    abstract suspend fun makeSuspendingRequest(): Response<Unit>

    /**
     * Executes call synchronously.
     *
     * @throws KontaktCloudException when HTTP status code
     * indicates unsuccessful response.
     */
    @Throws(IOException::class, KontaktCloudException::class)
    fun execute() {
        val call = prepareCall()

        val response = call.execute()
        if (response.isSuccessful) {
            return
        } else {
            // Any non-2xx status becomes a KontaktCloudException; a success returns nothing, since
            // no body is read.
            throw ErrorUtils.prepareKontaktCloudException(response)
        }
    }

    /**
     * Enqueues call.
     * Result or [Exception] will be forwarded to callback.
     */
    fun execute(callback: CloudCallback<Void>) {
        val call = prepareCall()

        call.enqueue(CloudCallbackWrapper(callback))
    }

    /**
     * Executes request in suspending way.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun executeSuspending() {
        try {
            // Unsuccessful status codes are rethrown as HttpException so that they take the same
            // handleHttpError path as HttpExceptions thrown by the request itself.
            val response = makeSuspendingRequest()
            if (response.isSuccessful) {
                return
            } else {
                throw HttpException(response)
            }
        } catch (httpException: HttpException) {
            httpException.handleHttpError()
        }
    }
}
