/*
 * The jobs as a user meets them: MainActivity under Robolectric, against the stubs/ server,
 * driven through the Compose semantics tree. The screen is tall so lazy lists compose whole.
 */
package com.example.workbench

import com.example.workbench.core.AppGraph
import com.example.workbench.core.store.TabConfig
import com.example.workbench.feature.auth.AuthState
import com.example.workbench.feature.approvals.ApprovalsViewModel
import com.example.workbench.feature.oms.OmsViewModel
import com.example.workbench.core.ui.UiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * UI tests that drive MainActivity against the stub server; each starts from a logged-out session
 * with all module tabs off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class UiTest {
    private val ui = Ui()

    @Before
    fun setUp() {
        TestSupport.useStubServer()
        // All module tabs are switched off, so a test sees only the fixed tabs unless it turns
        // some on.
        runBlocking { TabConfig.Module.entries.forEach { AppGraph.tabs.set(it, false) } }
    }

    /**
     * Stays null in tests that never call start, so tearDown's safe calls then skip the lifecycle
     * steps.
     */
    private var activity: ActivityController<MainActivity>? = null

    /** Ends the activity and drains its frames, so no dispatch is left pending for the next test. */
    @After
    fun tearDown() {
        // Moves the activity through pause, stop and destroy, then idles so its last frames run
        // within this test.
        activity?.pause()?.stop()?.destroy()
        TestSupport.idle()
    }

    private fun start() {
        // setup drives the activity through create, start and resume before the looper is idled.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.idle()
    }

    @Test
    fun loginChecksTheFieldsThenOpensTheMainShell() {
        start()
        ui.await("登录工作台")
        // Clicking login with both fields empty must show both field errors at once.
        ui.click("登录")
        assertTrue(ui.has("请输入手机号或账号") && ui.has("请输入密码"))

        ui.type("手机号或账号", "admin")
        ui.type("密码", "wrong")
        ui.click("登录")
        ui.await("账号或密码错误")

        ui.type("密码", "admin123")
        ui.click("登录")
        ui.await("审批")
        assertEquals(AuthState.Status.LoggedIn, AuthState.status.value)
        // The fresh session still has every module tab off from setUp, so no TMS tab appears.
        assertFalse(ui.has("TMS"))
    }

    @Test
    fun serverSelectorAddsANormalizedServerAndSelectsARow() {
        // Without the trailing slash the address matches the form the selector stores.
        val stub = TestSupport.server.baseUrl.trimEnd('/')
        // The same stub under another host name makes a second, distinct entry that still reaches
        // the server.
        val added = stub.replace("127.0.0.1", "localhost")
        start()
        // menu = true steps the looper instead of idling, since an open dropdown always has a
        // frame due.
        ui.click("服务器", menu = true)
        ui.click("添加服务器", menu = true)
        // A scheme with no host is rejected and the form shows its format error.
        ui.type("服务器地址", "http://")
        ui.click("添加")
        ui.await("地址格式不正确")

        // Spaces, a missing scheme, path, query and fragment are all normalised away, so the
        // stored address equals added.
        ui.type("服务器地址", " ${added.removePrefix("http://")}/api/v1?x=1#f ")
        ui.click("添加")
        // Adding a valid server also selects it.
        TestSupport.waitUntil(what = "added server selected") { AppGraph.servers.selected.value == added }

        ui.click("服务器", menu = true)
        // Picking each row in turn checks that the list selects the row that was clicked, not
        // merely the newest.
        ui.click(stub, menu = true)
        TestSupport.waitUntil(what = "stub selected") { AppGraph.servers.selected.value == stub }
        ui.click("服务器", menu = true)
        ui.click(added, menu = true)
        TestSupport.waitUntil(what = "listed server selected") { AppGraph.servers.selected.value == added }
    }

    @Test
    fun eachTabShowsTheServersData() {
        // Logging in before start makes the activity open straight on the main shell.
        TestSupport.login()
        runBlocking { TabConfig.Module.entries.forEach { AppGraph.tabs.set(it, true) } }
        start()
        ui.await("用户总览")
        ui.click("TMS"); ui.await("沪A·D1234")
        ui.click("WMS"); ui.await("上海一号仓")
        ui.click("OMS"); ui.await("订单看板")
        ui.click("审批"); ui.await("审批概况")
    }

    @Test
    fun meSwitchesAModuleTabAndLogsOutOnlyOnConfirm() {
        TestSupport.login()
        start()
        ui.click("我的")
        // The switch index is the module's ordinal, which assumes the 我的 screen lists its switches
        // in Module order with no other toggle before them.
        ui.toggle(TabConfig.Module.TMS.ordinal)
        ui.click("TMS")
        ui.await("运输看板")

        ui.click("我的")
        ui.click("退出登录")
        ui.await("确定要退出当前账号吗")
        // Cancel must leave the user logged in; only the confirm button ends the session.
        ui.click("取消")
        assertEquals(AuthState.Status.LoggedIn, AuthState.status.value)

        ui.click("退出登录")
        ui.await("确定要退出当前账号吗")
        ui.click("退出")
        ui.await("登录工作台")
        // The session is cleared in the background, so the test waits for it rather than checking
        // at once.
        TestSupport.waitUntil(what = "session cleared") { !runBlocking { AppGraph.session.isLoggedIn() } }
    }

    @Test
    fun approvalsWithoutReviewPermissionShowWhatIsMissing() {
        // This account lacks the review permission, so the approvals tab shows the
        // missing-permission text and only its own requests.
        TestSupport.login("zhangsan", "123456")
        start()
        ui.await("业务总览")
        ui.click("审批")
        ui.await("无审批权限：缺少权限")
        ui.click("我的申请")
        ui.await("张三 → 销售张三")
    }

    @Test
    fun approvalsTabSwitchedDuringALoadShowsTheNewTab() {
        TestSupport.login()
        val model = ApprovalsViewModel()
        model.load()
        // The tab is switched before the first load ends; a non-PENDING item in the result shows
        // the ALL tab's data won over the first load.
        model.switchTab("ALL")
        TestSupport.waitUntil { !model.refreshing.value && model.state.value is UiState.Success }
        val s = model.state.value
        assertTrue(s is UiState.Success && s.data.pending.list.any { it.status != "PENDING" })
    }

    @Test
    fun unknownOrderDetailIsAnError() {
        TestSupport.login()
        val model = OmsViewModel()
        // No order with id 999 exists on the stub, so the detail ends in an Error state.
        model.openDetail(999)
        TestSupport.waitUntil { model.detail.value is UiState.Error }
        model.closeDetail()
        assertEquals(null, model.detail.value)

        // Closed before its fetch ends, the detail stays closed.
        model.openDetail(1)
        model.closeDetail()
        // About 800 ms in total, 20 rounds of 20 ms idling plus 20 ms sleep, gives the fetch time
        // to finish; it must not reopen the closed detail.
        repeat(20) { TestSupport.idle(20); Thread.sleep(20) }
        assertEquals(null, model.detail.value)
    }
}
