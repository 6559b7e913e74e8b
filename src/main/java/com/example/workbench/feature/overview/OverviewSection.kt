/*
 * Declares OPS before CRM; each entry carries only its display label.
 */
package com.example.workbench.feature.overview

/** One of the Overview data sections: 运营数据 / 业务数据. */
enum class OverviewSection(val label: String) {
    OPS("运营数据"),
    CRM("业务数据"),
}
