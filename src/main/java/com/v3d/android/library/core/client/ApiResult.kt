package com.v3d.android.library.core.client

import androidx.annotation.Keep

/**
 * Outcome of an API call. Success may hold a value, and Failure may hold a throwable, a typed
 * value and a message.
 */
@Keep
sealed class ApiResult<out S, out F > {
    @Keep
    data class Success<out S>(val value: S? = null) : ApiResult<S, Nothing>()
    @Keep
    data class Failure<out F>(val throwable: Throwable? = null, val value: F? = null, val message: String? = null) : ApiResult<Nothing, F>()
}
