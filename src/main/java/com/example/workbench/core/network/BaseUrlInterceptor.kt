/*
 * Rewrites each outgoing request's scheme, host and port to the base URL that currentBase returns
 * at that moment, keeping path and query. A null or unparseable base leaves the request untouched.
 */
package com.example.workbench.core.network

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 每请求动态换 scheme/host/port（保留 path/query）。
 *
 * 构造期只接一个 [currentBase] 取值函数（返回当前生效的 baseUrl）。每个请求把
 * `scheme://host:port` 替换为生效地址，path/query 原样保留。
 *
 * [currentBase] 为空或解析失败时不改写，按原样透传。
 */
class BaseUrlInterceptor(private val currentBase: () -> String?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val rewritten = rewrite(request.url, currentBase())
            ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().url(rewritten).build())
    }

    companion object {
        /**
         * 把 [original] 的 scheme/host/port 替换为 [base] 的，path/query 保留；解不出来返回 null。
         */
        fun rewrite(original: HttpUrl, base: String?): HttpUrl? {
            val b = base?.toHttpUrlOrNull() ?: return null
            return original.newBuilder()
                .scheme(b.scheme)
                .host(b.host)
                .port(b.port)
                .build()
        }

    }
}
