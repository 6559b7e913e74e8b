package com.example.workbench.feature.overview

import com.example.workbench.data.AdminDashboard
import com.example.workbench.data.CrmWorkbench

/** Aggregated per-tab-section data for the Overview screen. */
data class OverviewData(
    val tabs: List<OverviewSection> = emptyList(),
    val crm: CrmWorkbench? = null,
    val crmError: String? = null,
    val ops: AdminDashboard? = null,
    val opsError: String? = null,
    val pendingApprovals: Long = 0,
    val myRequestStatus: String? = null,
)
