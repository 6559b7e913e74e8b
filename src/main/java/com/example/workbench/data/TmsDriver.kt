package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * 司机信息
 */
@Serializable
data class TmsDriver(
    val id: Long = 0,
    val name: String = "",
    val phone: String = "",
    val status: String = "",
)
