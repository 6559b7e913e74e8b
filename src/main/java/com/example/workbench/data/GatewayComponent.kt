/*
 * Holds a serializable name and status pair; either key may be absent when decoding.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class GatewayComponent(
    val name: String = "",
    val status: String = "",
)
