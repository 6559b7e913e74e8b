/*
 * Shared handler that discards every typed value, so edits never reach any state.
 */
package com.example.workbench.feature.auth

/** 服务地址输入框的 onValueChange：忽略输入。 */
object ServerSelectorIgnore : (String) -> Unit {
    override fun invoke(it: String) { }
}
