@file:JvmName("AuthInterceptorKt")

package com.example.workbench.core.network

import java.util.concurrent.TimeUnit

/** access token 到期宽限秒数。 */
const val REFRESH_GRACE_SECONDS = 30L

/**
 * 秒数转毫秒；`<=0` 时退回 [fallbackMillis]。
 */
fun Long.secondsOr(fallbackMillis: Long): Long =
    if (this > 0) TimeUnit.SECONDS.toMillis(this) else fallbackMillis
