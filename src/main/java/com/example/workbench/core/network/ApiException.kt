/*
 * Turns failed HTTP calls and IO errors into one IOException subtype carrying a string code, a
 * display message and the HTTP status. from() reads a non-2xx response's error body, and network()
 * wraps a transport failure, leaving httpCode at 0.
 */
package com.example.workbench.core.network

import com.example.workbench.data.ApiErrorBody
import java.io.IOException
import retrofit2.Response

/**
 * 网络 / 鉴权异常。
 *
 * [code] 取自服务端错误体（[ApiErrorBody]）；解析不到时落为
 * `http_<status>` 或 `network`。
 */
class ApiException(
    val code: String,
    override val message: String,
    val httpCode: Int = 0,
    cause: Throwable? = null,
) : IOException(message, cause) {

    /**
     * Only exceptions built by from() with status 401 report true; ones from network() keep
     * httpCode 0.
     */
    val isAuthFailure: Boolean get() = httpCode == 401

    companion object {

        /** 由非 2xx 响应构造：尽量解析错误体，否则兜底。 */
        fun from(response: Response<*>): ApiException {
            val status = response.code()
            // If reading the error body throws, this is handled the same way as an empty body.
            val raw = try {
                response.errorBody()?.string()
            } catch (_: Throwable) {
                null
            }
            if (!raw.isNullOrBlank()) {
                runCatching {
                    val body = appJson.decodeFromString(ApiErrorBody.serializer(), raw)
                    if (body.message.isNotBlank()) {
                        // This return leaves from() itself because runCatching is inline. A decode
                        // failure or a blank message falls through to the http_<status> fallback.
                        return ApiException(body.code, body.message, status)
                    }
                }
            }
            return ApiException(
                code = "http_$status",
                message = "服务返回异常（$status）",
                httpCode = status,
            )
        }

        /** 由 IO 异常（断网、超时）构造。 */
        fun network(e: IOException): ApiException =
            ApiException(
                code = "network",
                message = e.message?.takeIf(String::isNotBlank) ?: "网络连接失败",
                cause = e,
            )
    }
}
