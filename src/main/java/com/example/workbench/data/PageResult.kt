/*
 * Generic serializable page holding an item list, total count, page number and page size.
 */
package com.example.workbench.data

import kotlinx.serialization.Serializable

@Serializable
data class PageResult<T>(
    val list: List<T> = emptyList(),
    val total: Long = 0L,
    val page: Int = 1,
    val size: Int = 20
)
