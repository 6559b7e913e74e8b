/*
 * Groups four WMS data sets (dashboard, warehouses, inventory and stock records). Each has its own
 * nullable error string, so a failure in one leaves the others' values in place.
 */
package com.example.workbench.feature.wms

import com.example.workbench.data.WmsDashboard
import com.example.workbench.data.WmsInventory
import com.example.workbench.data.WmsStockRecord
import com.example.workbench.data.WmsWarehouse

/**
 * All defaults are null or empty lists, so WmsData() is a valid starting state, and copy can
 * update one value together with its matching error field.
 */
data class WmsData(
    val dashboard: WmsDashboard? = null,
    val dashboardError: String? = null,
    val warehouses: List<WmsWarehouse> = emptyList(),
    val warehousesError: String? = null,
    val inventory: List<WmsInventory> = emptyList(),
    val inventoryError: String? = null,
    val records: List<WmsStockRecord> = emptyList(),
    val recordsError: String? = null
)
