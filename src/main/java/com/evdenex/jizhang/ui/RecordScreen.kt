package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.Sfx

/** "记一笔" bottom sheet — a header with a close button, a segmented
 *  expense/income control and a pager of category grids.
 *
 *  No note input lives here. The sheet only picks a category and hands it up
 *  via [onPickCategory]. */
@Composable
fun RecordSheet(
    store: AppStore,
    onClose: () -> Unit,
    onPickCategory: (type: Int, cat: Category) -> Unit,
) {
    val c = LocalJz.current
    // Read once. A later change to defaultTxType does not affect an open sheet.
    var type by remember { mutableStateOf(store.defaultTxType) }
    var selectedCatId by remember { mutableStateOf<Long?>(null) }

    // Two pages (expense / income). The pager state is hoisted out of the page
    // lambda below so the segmented control and the pager stay in sync.
    val pagerState = rememberPagerState(initialPage = if (store.defaultTxType == 1) 1 else 0) { 2 }
    // Swipe between the two case pages -> flip the segmented control.
    LaunchedEffect(pagerState.currentPage) {
        // Maps page 0 to expense and any other page to income. This effect also runs on first
        // composition, so a stored default other than 0 or 1 (the pager opens on page 0 for it)
        // resets type to 0.
        val next = if (pagerState.currentPage == 0) 0 else 1
        // The guard keeps this effect and the one below from re-triggering each other once the
        // page and type agree.
        if (next != type) type = next
    }
    // Tap the segmented control -> slide the pager to the matching page.
    LaunchedEffect(type) {
        val target = if (type == TxType.EXPENSE) 0 else 1
        // If type flips again mid-animation, this effect is cancelled and restarted toward the new
        // target.
        if (pagerState.currentPage != target) pagerState.animateScrollToPage(target)
    }

    JzSheet(onDismiss = onClose) {
        // The whole panel is one Column; the centered header, segmented control
        // and per-case body are block children flowing top-down.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f).padding(bottom = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text("记一笔", modifier = Modifier.align(Alignment.Center),
                    color = c.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                RoundIconBtn(iconCode = Remix.CLOSE_LINE, onClick = onClose, bg = Color.Transparent, size = 38.dp,
                    modifier = Modifier.align(Alignment.CenterEnd))
            }
            SegmentedPill(listOf("支出", "收入"), selected = if (type == TxType.EXPENSE) 0 else 1,
                onSelect = { Sfx.click(); type = if (it == 0) 0 else 1 },
                modifier = Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(6.dp))
            // weight(1f) gives the pager all height left under the header and segmented control.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().weight(1f)) { page ->
                val t = if (page == 0) 0 else 1
                // Re-read the category list whenever the store's dataVersion changes.
                val v = store.dataVersion
                // The DAO is queried again only when dataVersion or the page's type changes, not
                // on every recomposition.
                val cats = remember(v, t) { store.dao.categories(t) }
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 6.dp, top = 2.dp, end = 6.dp, bottom = 6.dp),
                ) {
                    // Keying by id keeps cell identity across reloads. Lazy grids reject duplicate
                    // keys, so category ids must be unique within one type.
                    items(cats.size, key = { cats[it].id }) { i ->
                        val catObj = cats[i]
                        // A single selection is shared by both pages, and it stays set after a
                        // pick because the sheet never closes itself.
                        val sel = selectedCatId == catObj.id
                        CategoryCell(catObj, sel) {
                            // One tap selects the category and hands it up.
                            selectedCatId = catObj.id
                            // Reports the page's own type t, not the type state, so a tap lands on
                            // the case shown even while a swipe is settling.
                            onPickCategory(t, catObj)
                        }
                    }
                }
            }
        }
    }
}

// Fixed height of a category grid cell.
private val CELL_ROW_H = 94.dp

@Composable
private fun CategoryCell(
    cat: Category,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val c = LocalJz.current

    // Selected cell: soft accent-tinted tile + accent label. Otherwise the
    // cell has a transparent ground.
    Column(
        modifier = Modifier
            .height(CELL_ROW_H)
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) c.accentSoft else Color.Transparent)
            .clickable { Sfx.click(); onClick() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CatCircle(
            cat.iconKey,
            size = 52.dp, selected = selected,
        )
        Spacer(Modifier.height(7.dp))
        Text(
            text = cat.name,
            color = if (selected) c.accent else c.textSecondary,
            fontSize = 11.5.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}
