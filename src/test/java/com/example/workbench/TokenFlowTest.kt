/*
 * The token flow through AppGraph as WorkbenchApp builds it, against the stubs/ server: login saves
 * the tokens, a 401 refreshes once and replays, concurrent 401s share one refresh, a failed
 * refresh clears the session so AuthState goes LoggedOut, and one cut off by the network keeps it.
 */
package com.example.workbench

import com.example.workbench.core.AppGraph
import com.example.workbench.core.network.ApiException
import com.example.workbench.feature.auth.AuthState
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenFlowTest {
    private val repo get() = AppGraph.repository
    private val session get() = AppGraph.session

    @Before
    fun setUp() = TestSupport.useStubServer()

    @Test
    fun loginSavesTokensAndExpiredAccessIsRefreshedOnce() = runBlocking {
        TestSupport.login()
        assertEquals(AuthState.Status.LoggedIn, AuthState.status.value)
        assertEquals("admin", AuthState.profile.value?.account)
        val first = session.accessNow()!!
        assertTrue(session.isLoggedIn() && session.refreshToken() != null)

        TestSupport.server.expireAccessTokens()
        // Two requests fail with the same token; one refresh serves both (a second refresh would
        // send a refresh token the server has already swapped, and end the session).
        val results = (1..2).map { async(Dispatchers.IO) { repo.tmsVehicles() } }.awaitAll()
        assertTrue(results.all { it.isNotEmpty() })
        assertNotEquals(first, session.accessNow())
        assertEquals(AuthState.Status.LoggedIn, AuthState.status.value)
    }

    @Test
    fun failedRefreshClearsTheSessionAndLogsOut() = runBlocking {
        TestSupport.login()
        session.saveTokens("stale-access", "stale-refresh")
        try {
            repo.wmsDashboard()
            fail("expected a 401")
        } catch (e: ApiException) {
            assertTrue(e.isAuthFailure)
        }
        assertFalse(session.isLoggedIn())
        assertEquals(AuthState.Status.LoggedOut, AuthState.status.value)
    }

    @Test
    fun refreshCutOffByTheNetworkKeepsTheSession() = runBlocking {
        TestSupport.login()
        val tokens = session.accessNow() to session.refreshToken()
        // Answers 401, and drops the refresh call's connection without a reply.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> if ("/auth/refresh" !in ex.requestURI.path) ex.sendResponseHeaders(401, -1); ex.close() }
            start()
        }
        val url = "http://127.0.0.1:${down.address.port}"
        AppGraph.servers.add(url)
        AppGraph.servers.select(url)
        try {
            repo.wmsDashboard()
            fail("expected a 401")
        } catch (e: ApiException) {
            assertTrue(e.isAuthFailure)
        } finally {
            down.stop(0)
        }
        assertEquals(tokens, session.accessNow() to session.refreshToken())
        assertEquals(AuthState.Status.LoggedIn, AuthState.status.value)
    }

    @Test
    fun wrongPasswordIsRejectedWithTheServerMessage() = runBlocking {
        try {
            repo.login("admin", "nope")
            fail("expected a rejection")
        } catch (e: Throwable) {
            assertEquals("账号或密码错误", (e as? ApiException)?.message ?: e.message)
        }
        assertFalse(session.isLoggedIn())
    }
}
