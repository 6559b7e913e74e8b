/*
 * Immutable snapshot of the three module switches, each off by default.
 */
package com.example.workbench.core.store

data class TabFlags(
    val tms: Boolean = false,
    val wms: Boolean = false,
    val oms: Boolean = false,
)
