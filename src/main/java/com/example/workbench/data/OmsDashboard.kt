/*
 * Bundles order, sales and top-style data; absent keys decode to default-constructed values or an
 * empty list.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class OmsDashboard(
    val orders: OmsOrderStats = OmsOrderStats(),
    val sales: OmsSalesStats = OmsSalesStats(),
    val topStyles: List<OmsTopStyle> = emptyList(),
)
