/*
 * Maps backend codes for customer status, level, opportunity stage, follow-up type, request status
 * and due bucket to a Label holding display text and a color. It also turns raw ISO timestamps,
 * amounts, byte counts and the device clock into short display strings. Each lookup function reads
 * one private immutable map and falls back to the shared gray Unknown label. The formatters do no
 * date parsing: they rely on fixed character positions or String.format with the default locale.
 */
package com.example.workbench.ui

import androidx.compose.ui.graphics.Color
import com.example.workbench.ui.theme.BrandAmber
import com.example.workbench.ui.theme.BrandEmerald
import com.example.workbench.ui.theme.BrandIndigo
import com.example.workbench.ui.theme.BrandSky

/** 业务状态 中文标签 + 颜色。 */
private val Unknown = Label("未知", Color(0xFF98A2B3))

private val CUSTOMER_STATUS = mapOf(
    "POTENTIAL" to Label("潜在", Color(0xFF667085)),
    "FOLLOWING" to Label("跟进中", BrandSky),
    "DEAL" to Label("成交", BrandEmerald),
    "LOST" to Label("流失", Color(0xFFD92D20)),
)

private val CUSTOMER_LEVEL = mapOf(
    "KEY" to Label("重点", Color(0xFFF97316)),
    "NORMAL" to Label("普通", BrandSky),
    "LOW" to Label("低优先", Color(0xFF667085)),
)

private val OPPORTUNITY_STAGE = mapOf(
    "LEAD" to Label("线索", Color(0xFF667085)),
    "PROPOSAL" to Label("方案", BrandIndigo),
    "NEGOTIATION" to Label("谈判", BrandSky),
    "WON" to Label("赢单", BrandEmerald),
    "LOST" to Label("输单", Color(0xFFD92D20)),
)

private val FOLLOW_UP_TYPE = mapOf(
    "CALL" to Label("电话", BrandSky),
    "VISIT" to Label("拜访", BrandEmerald),
    "WECHAT" to Label("微信", Color(0xFF14B8A6)),
    "MAIL" to Label("邮件", Color(0xFF8B5CF6)),
    "OTHER" to Label("其他", Color(0xFF667085)),
)

private val REQUEST_STATUS = mapOf(
    "PENDING" to Label("待审批", BrandAmber),
    "APPROVED" to Label("已通过", BrandEmerald),
    "REJECTED" to Label("已驳回", Color(0xFFD92D20)),
)

private val DUE = mapOf(
    "OVERDUE" to Label("已逾期", Color(0xFFF04438)),
    "TODAY" to Label("今天", BrandAmber),
    "UPCOMING" to Label("未来 7 天", BrandSky),
)

/**
 * An unmapped code keeps the gray Unknown color but shows the raw code as its text, so
 * statusLabel("VIP") displays "VIP". A blank code falls back to the default unknown text;
 * levelLabel and stageLabel behave the same way.
 */
fun statusLabel(code: String): Label = CUSTOMER_STATUS[code] ?: Unknown.copy(text = code.ifBlank { "未知" })
fun levelLabel(code: String): Label = CUSTOMER_LEVEL[code] ?: Unknown.copy(text = code.ifBlank { "未知" })
fun stageLabel(code: String): Label = OPPORTUNITY_STAGE[code] ?: Unknown.copy(text = code.ifBlank { "未知" })
/**
 * Unlike the three lookups above, typeLabel and dueLabel return Unknown unchanged, so an unmapped
 * code shows the generic unknown text instead of the code itself.
 */
fun typeLabel(code: String): Label = FOLLOW_UP_TYPE[code] ?: Unknown
/**
 * A null code is looked up as the empty string, which matches no key, so null and any unmapped
 * code both give the gray label with the no-request text.
 */
fun requestStatusLabel(code: String?): Label = REQUEST_STATUS[code ?: ""] ?: Unknown.copy(text = "暂无申请")
fun dueLabel(code: String): Label = DUE[code] ?: Unknown

/** 把后端 ISO 时间 `2026-07-10T18:48:45` 转成 `07-10 18:48`；空返 "—"。 */
fun formatTime(iso: String?): String {
    if (iso.isNullOrBlank()) return "—"
    val t = iso.replace('T', ' ')
    // substring(5, 16) drops the year prefix and the seconds: "2026-07-10T18:48:45" becomes
    // "2026-07-10 18:48:45" and then "07-10 18:48". Inputs shorter than 16 characters come back
    // with only T replaced.
    return if (t.length >= 16) t.substring(5, 16) else t
}

/** 把 ISO 时间转成 `2026-07-10 18:48`（带年份）。 */
fun formatDateTime(iso: String?): String {
    if (iso.isNullOrBlank()) return "—"
    val t = iso.replace('T', ' ')
    return if (t.length >= 16) t.substring(0, 16) else t
}

/** ISO 日期转为 `2026-08-10`；空返 "—"。 */
fun formatDate(iso: String?): String {
    if (iso.isNullOrBlank()) return "—"
    val t = iso.replace('T', ' ')
    // There is no validation, so the result is only meaningful when the input starts with a
    // yyyy-MM-dd date.
    return if (t.length >= 10) t.substring(0, 10) else t
}

/** 金额显示：< 10000 转"元"、≥ 10000 转"万"、≥ 1e8 转"亿"，去掉 1 位小数 .0。 */
fun formatMoney(v: Double): String {
    val abs = kotlin.math.abs(v)
    val sign = if (v < 0) "-" else ""
    return when {
        // For 50000.0, abs / 1e4 is 5.0, which gives "5.0万", and trimZero turns that into "5万".
        // For 99999.0 the value 9.9999 rounds up to "10.0万", which becomes "10万".
        abs >= 1e8 -> sign + "%.1f亿".format(abs / 1e8).trimZero()
        abs >= 1e4 -> sign + "%.1f万".format(abs / 1e4).trimZero()
        else -> sign + "¥%,.0f".format(abs)
    }
}

/**
 * Only a ".0" directly before the unit is removed, so "12.5万" stays unchanged.
 */
private fun String.trimZero(): String = this.replace(".0亿", "亿").replace(".0万", "万")

/** 数字：千分位 + 2 位小数。 */
fun formatAmount(v: Double?): String {
    // Otherwise two decimals with grouping are shown, so 1234.5 becomes "1,234.50".
    if (v == null || v.isNaN() || v.isInfinite()) return "—"
    return "%,.2f".format(v)
}

/** 百分比：转成 `50%` 格式。 */
fun formatPercent(v: Int): String = "$v%"

/** 按当前小时返回问候语。 */
fun greeting(): String {
    val h = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
    // Hours 18 to 23 match no range and fall through to else.
    return when (h) {
        in 6..11 -> "早上好"
        in 12..13 -> "中午好"
        in 14..17 -> "下午好"
        in 0..5 -> "夜深了"
        else -> "晚上好"
    }
}

fun todayText(): String {
    val c = java.util.Calendar.getInstance()
    // Calendar.MONTH is zero-based, so one is added.
    val month = c.get(java.util.Calendar.MONTH) + 1
    val day = c.get(java.util.Calendar.DAY_OF_MONTH)
    return "%d月%d日".format(month, day)
}

/** 字节 → 友好大小。 */
fun formatBytes(bytes: Long?): String {
    // Zero and negative counts also show the dash. There is no KB tier, so 1536 bytes gives mb ≈
    // 0.0015 and prints "1536 B", while 1.5 × 1024³ prints "1.5 GB".
    if (bytes == null || bytes <= 0) return "—"
    val gb = bytes / (1024.0 * 1024 * 1024)
    if (gb >= 1.0) return "%.1f GB".format(gb)
    val mb = bytes / (1024.0 * 1024)
    if (mb >= 1.0) return "%.1f MB".format(mb)
    return "$bytes B"
}
