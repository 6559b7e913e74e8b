/*
 * Suspend action passing an already normalized address to AppGraph.servers.add.
 */
package com.example.workbench.feature.auth

import com.example.workbench.core.AppGraph

/** 保存新的服务地址。 */
class ServerAddAction(private val normalized: String) {
    /**
     * This is not an operator, so callers must write invoke() explicitly.
     */
    suspend fun invoke() {
        AppGraph.servers.add(normalized)
    }
}
