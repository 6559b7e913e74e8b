/*
 * Keeps one process-wide pending count that collectors observe through the read-only count flow.
 */
package com.example.workbench.feature.main

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Pending count shown on a tab badge. */
object PendingBadge {
    private val _count = MutableStateFlow(0L)
    val count: StateFlow<Long> = _count.asStateFlow()

    /**
     * Overwrites the count; an equal value emits nothing new.
     */
    fun update(value: Long) { _count.value = value }

    fun clear() { _count.value = 0L }
}
