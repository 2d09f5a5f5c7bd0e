/*
 * Builds OkHttp requests from API descriptions and runs them asynchronously, reporting results
 * through APICallback. executeAPI gets a Request from getRequest, which calls getUrl to build the
 * URL from getEndpoint. For POST methods, getUrl also attaches a body to the same request builder,
 * and getRequest adds the headers afterwards. A response is converted by api.getValue on the
 * network callback thread, then handed to the callback on the handler's looper.
 */
package com.v3d.android.library.core.client

import android.os.Handler
import android.os.Looper
import com.dynatrace.android.callback.OkCallback
import com.v3d.android.library.core.OpenForTesting
import com.v3d.android.library.logger.EQLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

@OpenForTesting
class Client(
    private val scheme: String,
    private val host: String,
    private val httpClient: OkHttpClient
) {

    internal fun <T> getEndpoint(api: API<T>) = "$scheme://$host${api.endpoint}"

    fun <T> executeAPI(
            api: API<T>,
            handler: Handler? = Handler(Looper.getMainLooper()),
            callback: APICallback<T>
    ) {
        EQLog.d(TAG, "executeAPI($api, $callback)")
        try {
            val request = getRequest(api)
            EQLog.v(TAG, "Will execute request $request")

            OkCallback.enqueue(httpClient.newCall(request), object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    EQLog.v(TAG, "onResponse for request $request : $response")

                    // getValue is called before the lambda, so the response is read on the
                    // network callback thread rather than on the handler's thread.
                    val value = api.getValue(response)
                    val toExecute = { callback.onCompleted(value) }
                    // When the current thread already runs the handler's looper, the callback runs
                    // inline; otherwise it is posted. With a null handler on a thread without a
                    // looper, both sides are null and it runs inline.
                    if (handler?.looper != Looper.myLooper()) {
                        handler?.post { toExecute() }
                    } else {
                        toExecute()
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    EQLog.v(TAG, "onFailure for request $request : $e")

                    val toExecute = { callback.onFailure(e) }
                    if (handler?.looper != Looper.myLooper()) {
                        handler?.post { toExecute() }
                    } else {
                        toExecute()
                    }
                }
            })
		} catch (e: Throwable) {
			// Exceptions from building the request, such as MalformedAPIException from POST_BODY,
			// reach the callback synchronously on the caller's thread, without going through the
			// handler.
			callback.onFailure(e)
        }

    }

    internal fun getRequest(api: API<*>): Request =
            with(Request.Builder()) {

                // getUrl must run before build because, for POST methods, it calls post() on this
                // same builder as a side effect.
                url(getUrl(api, this))

                api.headers.forEach {
                    this.addHeader(it.key, it.value)
                }

                build()
            }

    internal fun getUrl(api: API<*>, requestBuilder: Request.Builder): HttpUrl =
            getEndpoint(api).toHttpUrl().newBuilder().apply {
                // Only GET puts parameters in the query string; the POST methods leave the URL
                // unchanged and turn parameters into a body.
                when (api.method) {
                    API.Method.GET -> {
                        api.parameters.forEach {
                            addQueryParameter(it.key, it.value)
                        }
                    }
                    API.Method.POST_MULTIPART -> {
                        requestBuilder.post(
                                with(MultipartBody.Builder()) {
                                    api.parameters.forEach {
                                        addFormDataPart(it.key, it.value)
                                    }
                                    build()
                                })
                    }
                    API.Method.POST_FORM_DATA -> {
                        requestBuilder.post(
                                with(FormBody.Builder()) {
                                    api.parameters.forEach {
                                        EQLog.v(TAG, "Add parameter '${it.value}' to '${it.key}'")
                                        add(it.key, it.value)
                                    }
                                    build()
                                })
                    }
                    // POST_BODY reads two reserved parameter keys: MEDIA_TYPE is parsed as the
                    // content type and BODY is the text sent. A missing or unparsable media type,
                    // or a missing body, throws MalformedAPIException.
                    API.Method.POST_BODY -> {
                        requestBuilder.post(
                                with(
                                        api.parameters[MEDIA_TYPE]
                                        ?.toMediaTypeOrNull()
                                        ?: throw API.MalformedAPIException("Bad media type")
                                ) {
                                    api.parameters[BODY]?.let { body ->
                                        body.toRequestBody(this)
                                    } ?: throw API.MalformedAPIException("Bad request body")
                                })
                    }
                }

            }.build()

    /**
     * Cancels every queued and running call on this OkHttpClient's dispatcher, including calls
     * made by anything else that shares the same client.
     */
    fun cancel() = with(httpClient) {
        dispatcher.cancelAll()
    }

    override fun toString(): String {
        return "Client(scheme='$scheme', host='$host')"
    }

    companion object {
        private const val TAG = "Client"
        const val MEDIA_TYPE = "media_type"
        const val BODY = "body"
    }

    abstract class APICallback<T> {
        abstract fun onCompleted(value: T?)

        /**
         * By default a failure is reported as completion with a null value, so subclasses that
         * don't override this can't tell a failure from an empty result.
         */
        open fun onFailure(exception: Throwable) {
			onCompleted(null)
        }
    }
}
