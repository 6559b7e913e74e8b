package com.example.workbench.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input missing any key still decodes.
 */
@Serializable
data class CrmWorkbench(
    val stats: WorkbenchStats = WorkbenchStats(),
    val todos: List<WorkbenchTodo> = emptyList(),
    val opportunities: List<WorkbenchOpportunity> = emptyList(),
    val customers: List<WorkbenchCustomer> = emptyList(),
    val followUps: List<WorkbenchFollowUp> = emptyList(),
)
