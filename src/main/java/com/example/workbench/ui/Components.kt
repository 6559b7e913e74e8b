/*
 * Shared building blocks of the screens: page header, section card, row divider, coloured tag and
 * a label/value row, and the card lists (rows, line, hint) and
 * the refreshable loading/error/content box of the business screens.
 */
package com.example.workbench.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.workbench.core.ui.UiState

/** 页面标题 + 可选副标题。 */
@Composable
fun PageHeader(title: String, subtitle: String? = null) {
    // The subtitle is only composed when non-null, so a header without one takes only the title's
    // height.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/** 分组卡片：标题、可选副标题与内容。 */
@Composable
fun WbSectionCard(title: String, subtitle: String? = null, content: @Composable () -> Unit) {
    // The card spans the full width with an outlined border; its title block is padded, but
    // content is not.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = CardDefaults.outlinedCardBorder(),
    ) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Content sits outside the padded title column, so rows and dividers can reach the card's
        // edges and set their own 14 dp horizontal padding.
        content()
    }
}

/**
 * Thin divider in the outlineVariant colour that WbRows draws between list rows.
 */
@Composable
fun WbListRowDivider(modifier: Modifier = Modifier) = HorizontalDivider(modifier, color = MaterialTheme.colorScheme.outlineVariant)

/** 彩色标签。 */
@Composable
fun WbTag(label: Label) {
    // Background is drawn before padding, so the coloured rounded shape includes the 8 dp by 2 dp
    // inset around the text.
    Text(
        label.text,
        modifier = Modifier.background(label.color, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
        color = label.onColor,
        style = MaterialTheme.typography.labelSmall,
    )
}

/** 标签 + 值 一行。 */
@Composable
fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label all the width the value does not need, which pushes the value
        // to the right edge.
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

/** 卡片内的列表；出错显示错误文案，空时显示占位。 */
@Composable
fun <T> WbRows(title: String, rows: List<T>, error: String? = null, subtitle: String? = "共 ${rows.size} 条", row: @Composable (T) -> Unit) {
    // The default subtitle is built from rows.size at the call, so it shows the count even when
    // the error hides the rows; passing null drops it.
    WbSectionCard(title, subtitle) {
        // An error wins over the rows, then an empty list shows the placeholder. Otherwise a
        // divider comes before each row except the first, so 3 rows get 2 dividers.
        when {
            error != null -> WbHint(error, true)
            rows.isEmpty() -> WbHint("暂无记录")
            else -> rows.forEachIndexed { i, r ->
                if (i > 0) WbListRowDivider(Modifier.padding(horizontal = 14.dp))
                row(r)
            }
        }
    }
}

/** 列表行：标题与标签（空文案的标签不显示），下方说明；给了 [onClick] 时可点击。 */
@Composable
fun WbLine(title: String, sub: String, vararg tags: Label, onClick: (() -> Unit)? = null) {
    // clickable comes before the padding, so the whole padded line, not just its text, is the
    // touch area.
    val m = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Column(m.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The title's weight pushes the tags to the right end; a long title shrinks rather
            // than squeezing them out.
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            // Tags whose text is empty or whitespace are skipped, so callers can pass a status
            // that may be blank.
            tags.filter { it.text.isNotBlank() }.forEach { WbTag(it) }
        }
        Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** 卡片内的提示文字；[error] 时用错误色。 */
@Composable
fun WbHint(text: String, error: Boolean = false) {
    // Padding matches the 14 dp inset of the list rows, so a hint lines up with the rows it
    // replaces.
    Text(
        text, Modifier.padding(horizontal = 14.dp, vertical = 10.dp), style = MaterialTheme.typography.bodySmall,
        color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** 可下拉刷新的三态内容：加载中转圈，出错时文案与重试（同刷新），成功时显示 [content]。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> WbStateBox(state: UiState<T>, refreshing: Boolean, onRefresh: () -> Unit, content: @Composable (T) -> Unit) {
    // The pull-to-refresh box wraps all three states, so a pull also works while the screen shows
    // the spinner or an error.
    PullToRefreshBox(refreshing, onRefresh, Modifier.fillMaxSize()) {
        when (state) {
            is UiState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(Modifier.size(30.dp), strokeWidth = 3.dp) }
            is UiState.Error -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                Text(state.message, style = MaterialTheme.typography.bodyMedium)
                // Retry calls the same onRefresh as the pull gesture.
                Button(onClick = onRefresh, Modifier.padding(top = 12.dp)) { Text("重试") }
            }
            is UiState.Success -> content(state.data)
        }
    }
}
