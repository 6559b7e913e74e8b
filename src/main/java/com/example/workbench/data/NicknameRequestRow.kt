/*
 * Describes one nickname request record as plain data that kotlinx.serialization can encode and
 * decode.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that lacks any field, and a missing
 * status becomes PENDING.
 */
@Serializable
data class NicknameRequestRow(
    val id: Long = 0,
    val userId: Long = 0,
    val account: String = "",
    val nickname: String = "",
    val oldNickname: String = "",
    val newNickname: String = "",
    val status: String = "PENDING",
    val reviewerId: Long? = null,
    val reviewNote: String? = null,
    val createdAt: String = "",
    val reviewedAt: String? = null
)
