/*
 * Serializable user profile that carries account, tenant and gateway identifiers plus role and
 * permission lists, and checks a permission by exact, case-sensitive code match.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to zero, empty strings or empty lists, and
 * hasPermission then returns false.
 */
@Serializable
data class Profile(
    val id: Long = 0,
    val account: String = "",
    val nickname: String = "",
    /** db 租户主键 */
    val dbTenantId: String = "",
    val tenantName: String = "",
    val gatewayRoles: List<String> = emptyList(),
    val permissionCodes: List<String> = emptyList(),
    val gatewayTenantId: String = "",
    val traceId: String = ""
) {
    /** 是否拥有指定权限码 */
    fun hasPermission(code: String): Boolean = permissionCodes.contains(code)
}
