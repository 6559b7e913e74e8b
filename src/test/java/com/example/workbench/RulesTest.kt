/*
 * The rules the jobs rest on, without a host: server address normalising, error mapping, which
 * paths skip the refresh, and the per-request host rewrite.
 */
package com.example.workbench

import com.example.workbench.core.network.ApiException
import com.example.workbench.core.network.AuthInterceptor
import com.example.workbench.core.network.BaseUrlInterceptor
import com.example.workbench.core.network.toApiException
import com.example.workbench.core.store.ServerConfig
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/**
 * Plain JUnit tests, with no Robolectric runner, of the pure helpers behind server selection,
 * error handling and token refresh.
 */
class RulesTest {
    /**
     * Wraps the body in a Retrofit error response with the given status and a JSON content type,
     * as an HTTP error reply would arrive.
     */
    private fun error(status: Int, body: String) =
        Response.error<Any>(status, body.toResponseBody("application/json".toMediaType()))

    @Test
    fun serverAddressesAreNormalisedOrRejected() {
        assertEquals("http://10.0.0.2:8080", ServerConfig.normalize("  10.0.0.2:8080/api/?x=1#f "))
        // An explicit https scheme is kept and the trailing slash is dropped.
        assertEquals("https://example.com", ServerConfig.normalize("https://example.com/"))
        // Blank input, a scheme with no host and a string with spaces in scheme and host all give
        // null.
        assertNull(ServerConfig.normalize("   "))
        assertNull(ServerConfig.normalize("http://"))
        assertNull(ServerConfig.normalize("ht tp://bad host"))
    }

    @Test
    fun errorBodiesBecomeApiExceptions() {
        val e = ApiException.from(error(401, """{"code":"bad_credentials","message":"账号或密码错误"}"""))
        assertEquals("bad_credentials", e.code)
        assertEquals("账号或密码错误", e.message)
        // A 401 counts as an auth failure whatever code the body carries.
        assertTrue(e.isAuthFailure)
        // A blank message or a body that is not JSON falls back to http_<status>.
        for (body in listOf("""{"code":"x","message":""}""", "<html>oops</html>")) {
            val f = ApiException.from(error(502, body))
            assertEquals("http_502", f.code)
            assertEquals("服务返回异常（502）", f.message)
            assertFalse(f.isAuthFailure)
        }
    }

    @Test
    fun throwablesMapToApiExceptions() {
        // The status of the HttpException becomes httpCode, while code comes from the JSON body.
        val http = HttpException(error(404, """{"code":"not_found","message":"订单不存在"}""")).toApiException()
        assertEquals("not_found" to 404, http.code to http.httpCode)
        // An I/O failure, even with an empty message, maps to the fixed network code and text.
        val net = IOException("").toApiException()
        assertEquals("network" to "网络连接失败", net.code to net.message)
        val same = ApiException("c", "m", 500)
        // An ApiException is returned as the same instance, not wrapped.
        assertTrue(same.toApiException() === same)
        assertEquals("boom", IllegalStateException("boom").toApiException().message)
    }

    @Test
    fun authPathsAreNotRefreshed() {
        // A version prefix before /api/auth still counts as an auth path.
        listOf("/api/auth/login", "/v1/api/auth/refresh", "/api/auth/logout").forEach {
            assertTrue(it, AuthInterceptor.isAuthPath(it))
        }
        assertFalse(AuthInterceptor.isAuthPath("/api/users/me"))
    }

    @Test
    fun requestsAreSentToTheSelectedServer() {
        // The rewrite swaps scheme, host and port for the selected server's and keeps path and
        // query; an unparsable or null base gives null.
        val url = "http://localhost/api/oms/orders?page=2".toHttpUrl()
        assertEquals(
            "https://10.1.1.1:9443/api/oms/orders?page=2",
            BaseUrlInterceptor.rewrite(url, "https://10.1.1.1:9443").toString(),
        )
        assertNull(BaseUrlInterceptor.rewrite(url, "not a url"))
        assertNull(BaseUrlInterceptor.rewrite(url, null))
    }
}
