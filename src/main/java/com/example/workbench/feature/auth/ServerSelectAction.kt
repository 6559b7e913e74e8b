/*
 * Suspend action that hands url to AppGraph.servers.select.
 */
package com.example.workbench.feature.auth

import com.example.workbench.core.AppGraph

/** 切换到所选服务地址。 */
class ServerSelectAction(private val url: String) {
    suspend operator fun invoke() {
        AppGraph.servers.select(url)
    }
}
