/*
 * Describes one HTTP call through its endpoint, method, parameters and headers. Each subclass
 * turns the okhttp Response into its own result type through getValue. toString prints all four
 * request fields.
 */
package com.v3d.android.library.core.client

import okhttp3.Response

/**
 * Base class for all API calls, must specify a response return class
 */
abstract class API<T> (val endpoint: String,
                       val method: Method,
                       val parameters: Map<String, String> = LinkedHashMap(),
                       val headers: Map<String, String> = LinkedHashMap()
) {
    enum class Method {
        GET, POST_MULTIPART, POST_BODY, POST_FORM_DATA
    }

    abstract fun getValue(response: Response): T?

    class MalformedAPIException(message: String?): Throwable(message)

    override fun toString(): String
    {
        return "API(endpoint='$endpoint', method=$method, parameters=$parameters, headers=$headers)"
    }
}
