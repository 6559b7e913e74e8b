/*
 * Shared by the tests and the launcher: one stubs/ server per test sandbox, the app's own server
 * selector pointed at it, a loop that runs the main looper until a condition holds, and a small
 * driver over the Compose semantics tree (find, click and type by visible text).
 */
package com.example.workbench

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import com.example.workbench.core.AppGraph
import com.example.workbench.feature.auth.AuthState
import com.example.workbench.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

object TestSupport {
    val server: StubServer by lazy { StubServer().start() }

    /** Selects the stub server through the app's own setting and starts logged out. */
    fun useStubServer() {
        runBlocking {
            AppGraph.servers.add(server.baseUrl)
            AppGraph.servers.select(server.baseUrl)
            AppGraph.session.clear()
        }
        AuthState.onLoggedOut()
    }

    /** Logs in through the repository, as AuthViewModel does. */
    fun login(account: String = "admin", password: String = "admin123") = runBlocking {
        AuthState.onLoggedIn(AppGraph.repository.login(account, password))
    }

    private fun composeView(v: View): ViewRootForTest? = when (v) {
        is ViewRootForTest -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { composeView(v.getChildAt(it)) }
        else -> null
    }

    /** The Compose roots of every open window, the newest (dialogs) first. */
    fun composeRoots(): List<ViewRootForTest> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").asReversed().mapNotNull(::composeView)

    /**
     * Runs the main looper for [ms]. Compose starts its global snapshot observer once per class
     * loader, on the first test's main looper, so later tests send the notifications it would have
     * sent; and as Compose's own test rule does, roots are measured and laid out here, since
     * Robolectric draws no frame that would do it (lazy lists compose their items while measured).
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun idle(ms: Long = 200) {
        Snapshot.sendApplyNotifications()
        composeRoots().forEach { it.measureAndLayoutForTest() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * Steps the main looper at most [steps] tasks, measuring the roots before each as [idle] does.
     * While an ExposedDropdownMenu is open a frame is always due, so [idle] would never return.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun step(steps: Int = 300) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(steps) {
            Snapshot.sendApplyNotifications()
            composeRoots().forEach { it.measureAndLayoutForTest() }
            if (looper.nextScheduledTaskTime == Duration.ZERO) return
            looper.runOneTask()
        }
    }

    fun waitUntil(timeoutMs: Long = 10_000, what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(16)
            Thread.sleep(10)
        }
    }
}

/** Reads and drives the Compose UI of every open window (dialogs first) through its semantics tree. */
class Ui {
    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        TestSupport.composeRoots().forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrElse(SemanticsProperties.Text) { emptyList() } +
            listOfNotNull(config.getOrElseNullable(SemanticsProperties.EditableText) { null }))
            .map(AnnotatedString::text)

    fun has(text: String) = nodes().any { n -> n.texts().any { it.contains(text) } }

    fun await(text: String, timeoutMs: Long = 10_000) = try {
        TestSupport.waitUntil(timeoutMs, "\"$text\"") { has(text) }
    } catch (e: IllegalStateException) {
        throw IllegalStateException("${e.message}; on screen: ${nodes().flatMap { it.texts() }}")
    }

    /**
     * Clicks the first clickable node whose merged text contains [text]; with [menu] (a dropdown
     * menu opens or is open) it neither waits nor idles but steps the looper.
     */
    fun click(text: String, menu: Boolean = false) {
        if (!menu) await(text)
        val node = nodes().first { n ->
            n.config.contains(SemanticsActions.OnClick) && n.texts().any { it.contains(text) }
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        if (menu) TestSupport.step() else TestSupport.idle()
    }

    /** Types [value] into the text field whose label contains [label]. */
    fun type(label: String, value: String) {
        await(label)
        val node = nodes().first { n ->
            n.config.contains(SemanticsActions.SetText) && n.texts().any { it.contains(label) }
        }
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    }

    /** Clicks the [index]th switch or checkbox on screen. */
    fun toggle(index: Int) {
        nodes().filter { it.config.contains(SemanticsProperties.ToggleableState) }[index]
            .config[SemanticsActions.OnClick].action!!.invoke()
        TestSupport.idle()
    }
}
