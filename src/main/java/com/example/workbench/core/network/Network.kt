/*
 * Shared network helpers: the Json used by Retrofit and ApiException, the base OkHttp builder and
 * the mapping of any thrown error to ApiException.
 */
package com.example.workbench.core.network

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import retrofit2.HttpException

/** 宽松 Json：忽略未知字段，缺省值可省略。 */
val appJson: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    coerceInputValues = true
}

fun newOkHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)

/** 任意异常统一为 [ApiException]。 */
fun Throwable.toApiException(): ApiException = when (this) {
    is ApiException -> this
    is HttpException -> response()?.let { ApiException.from(it) }
        ?: ApiException("http_${code()}", "服务返回异常（${code()}）", code(), this)
    is IOException -> ApiException.network(this)
    else -> ApiException("unknown", message?.takeIf(String::isNotBlank) ?: "未知错误", cause = this)
}
