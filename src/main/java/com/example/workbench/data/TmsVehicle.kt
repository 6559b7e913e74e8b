package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * 车辆信息
 */
@Serializable
data class TmsVehicle(
    val id: Long = 0,
    val plateNo: String = "",
    val type: String = "",
    val capacity: Long = 0,
    val status: String = "",
)
