/*
 * Serializable to-do item; due is a bucket code (OVERDUE / TODAY / UPCOMING).
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkbenchTodo(
    val title: String = "",
    val customerName: String = "",
    val due: String = "",
)
