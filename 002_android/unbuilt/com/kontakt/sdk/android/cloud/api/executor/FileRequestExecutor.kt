/*
 * Turns a file-download request into FileData in three ways: blocking, through an enqueued
 * callback, or suspending. Subclasses supply the Retrofit call used by the first two and the
 * suspending request used by the third.
 */
package com.kontakt.sdk.android.cloud.api.executor

import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.util.ErrorUtils
import com.kontakt.sdk.android.common.FileData
import java.io.IOException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Executor for requests which have file download action
 */

internal abstract class FileRequestExecutor {

    @Throws(IOException::class, KontaktCloudException::class)
    open fun execute(): FileData {
        val response = prepareCall().execute()

        if (response.isSuccessful) {
            // A successful response with no body yields an empty FileData rather than an error;
            // otherwise the whole body is read into memory at once.
            val body = response.body() ?: return FileData.empty()
            return FileData.of(body.bytes())
        }

        throw ErrorUtils.prepareKontaktCloudException(response)
    }

    open fun execute(callback: CloudCallback<FileData>) {
        val call = prepareCall()
        call.enqueue(FileDataCallbackWrapper(callback))
    }

    open suspend fun executeSuspending(): FileData {
        // The request runs as an async child of coroutineScope, so a failure propagates out of the
        // scope to the caller.
        return coroutineScope { async { makeSuspendingRequest().makeFile() } }.await()
    }

    protected abstract fun prepareCall(): Call<ResponseBody>
    protected abstract suspend fun makeSuspendingRequest(): ResponseBody
}
