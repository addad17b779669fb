/*
 * Converts a Retrofit HttpException into a thrown KontaktCloudException that carries the parsed
 * CloudError.
 */
package com.kontakt.sdk.android.cloud.util

import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import com.kontakt.sdk.android.cloud.response.CloudError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Declared to return Nothing, so it never returns normally; the error body is parsed on the IO
 * dispatcher before the throw.
 */
suspend fun handleHttpError(throwable: HttpException): Nothing {
    withContext(Dispatchers.IO) {
        val error: CloudError = ErrorUtils.parseError(throwable.response())
        throw KontaktCloudException(error)
    }
}
