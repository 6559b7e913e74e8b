/*
 * Represents a nickname change request for kotlinx.serialization; every field defaults to null, so
 * JSON missing any key still decodes.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class MyNicknameRequest(
    val id: Long? = null,
    val userId: Long? = null,
    val account: String? = null,
    val nickname: String? = null,
    val oldNickname: String? = null,
    val newNickname: String? = null,
    val status: String? = null,
    val reviewerId: Long? = null,
    val reviewNote: String? = null,
    val createdAt: String? = null,
    val reviewedAt: String? = null
) {
    /**
     * True whenever id is null, even if other fields are set.
     */
    val isEmpty: Boolean get() = id == null
}
