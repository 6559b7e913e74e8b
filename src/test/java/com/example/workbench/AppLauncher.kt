/*
 * Start of the app here: Robolectric is its host. Starts the stubs/ server, points the app's own
 * server selector at it, launches WorkbenchApp + MainActivity, signs in through the login screen,
 * turns the TMS/WMS/OMS modules on in 我的, visits every tab and saves a PNG of each screen to the
 * folder named by the screenshots.dir system property (target/screenshots by default).
 * Run: mvn -B test -Dtest=AppLauncher
 */
package com.example.workbench

import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.workbench.core.store.TabConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private val ui = Ui()
    private val dir = File(System.getProperty("screenshots.dir") ?: "target/screenshots").apply { mkdirs() }

    @Test
    fun run() {
        TestSupport.useStubServer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        fun shot(name: String) {
            TestSupport.idle()
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${File(dir, "$name.png").absolutePath}")
        }

        ui.await("登录工作台")
        ui.type("手机号或账号", "admin")
        ui.type("密码", "admin123")
        shot("01-login")
        ui.click("登录")
        ui.await("用户总览")
        shot("02-overview")

        ui.click("我的")
        listOf(TabConfig.Module.TMS, TabConfig.Module.WMS, TabConfig.Module.OMS).forEach { ui.toggle(it.ordinal) }
        shot("03-me")
        ui.click("TMS"); ui.await("沪A·D1234"); shot("04-tms")
        ui.click("WMS"); ui.await("上海一号仓"); shot("05-wms")
        ui.click("OMS"); ui.await("订单看板"); shot("06-oms")
        ui.click("审批"); ui.await("审批概况"); shot("07-approvals")
    }
}
