@file:JvmName("HttpExceptionUtils")

package com.kontakt.sdk.android.cloud.util

import retrofit2.HttpException

/**
 * Throws the KontaktCloudException that the error response carries.
 */
suspend fun HttpException.handleHttpError(): Nothing = handleHttpError(this)
