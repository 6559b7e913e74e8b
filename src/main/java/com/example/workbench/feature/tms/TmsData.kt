/*
 * Groups four TMS data sets (dashboard, orders, vehicles and drivers). Each has its own nullable
 * error string, so each load can record a failure on its own.
 */
package com.example.workbench.feature.tms

import com.example.workbench.data.TmsDashboard
import com.example.workbench.data.TmsDriver
import com.example.workbench.data.TmsOrder
import com.example.workbench.data.TmsVehicle

/**
 * Every default is null or an empty list, so TmsData() is a valid blank state, and copy can
 * replace one value or error pair at a time.
 */
data class TmsData(
    val dashboard: TmsDashboard? = null,
    val dashboardError: String? = null,
    val orders: List<TmsOrder> = emptyList(),
    val ordersError: String? = null,
    val vehicles: List<TmsVehicle> = emptyList(),
    val vehiclesError: String? = null,
    val drivers: List<TmsDriver> = emptyList(),
    val driversError: String? = null
)
