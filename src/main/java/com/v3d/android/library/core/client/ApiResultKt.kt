/*
 * Extension helpers that run the callback only for the matching ApiResult case and pass it that
 * case's fields; otherwise they do nothing.
 */
@file:JvmName("ApiResultKt")

package com.v3d.android.library.core.client

fun <S, F> ApiResult<S, F>.doIfSuccess( callback: (S?) -> Unit) {
    if (this is ApiResult.Success) {
        callback(this.value)
    }
}
fun <S, F> ApiResult<S, F>.doIfError(callback: (Throwable?, F?, String?) -> Unit ) {
    if (this is ApiResult.Failure) {
        callback(this.throwable, this.value, this.message)
    }
}
