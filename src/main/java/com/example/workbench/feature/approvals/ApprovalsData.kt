/*
 * Holds one snapshot of the approvals screen: the selected tab's request page, the user's own
 * pending requests, the pending count and the review-permission outcome.
 */
package com.example.workbench.feature.approvals

import com.example.workbench.data.NicknameRequestRow
import com.example.workbench.data.PageResult

data class ApprovalsData(
    val pending: PageResult<NicknameRequestRow>,  // 当前 tab 的列表
    val mine: List<NicknameRequestRow>,
    val pendingCount: Long,
    val reviewForbidden: Boolean,
    val reviewPermissionMissing: String?,
)
