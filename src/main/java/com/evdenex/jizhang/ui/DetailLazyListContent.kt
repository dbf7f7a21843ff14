/*
 * Fills the month-detail LazyColumn when invoked with a LazyListScope: an optional empty-month
 * placeholder comes first, then one DayBlock per DayGroup. Shared UI state arrives as
 * MutableState: the open swipe row, selection mode, picked transactions, and the note and amount
 * edit targets. That state is read as each item composes, so a change recomposes the items.
 * DayBlock writes back through callback objects built on those same states. The store goes only to
 * the delete and note-save callbacks, and the scope and snackbar host only to delete.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.BatchPick
import kotlinx.coroutines.CoroutineScope

/**
 * 月明细主列表的 LazyColumn 内容：当月为空时先放一个空月占位 item，
 * 再按日分组逐项渲染 DayBlock。
 */
internal class DetailLazyListContent(
    private val newestEmpty: Boolean,
    private val groups: List<DayGroup>,
    private val cats: Map<Long, Category>,
    private val anyOpen: Boolean,
    private val pickedIds: Set<Long>,
    private val onOpenDetail: (Tx) -> Unit,
    private val openRowId: MutableState<Long?>,
    private val selecting: MutableState<Boolean>,
    private val picked: MutableState<Map<Long, Tx>>,
    private val noteEditId: MutableState<Long?>,
    private val store: AppStore,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val amountEdit: MutableState<Tx?>
) : Function1<LazyListScope, Unit> {
  /**
   * The empty-month placeholder goes in before the day groups so it sits at the top. Its fixed key
   * "empty_month" must not equal any key from DetailDayKey, because LazyColumn keys must
   * be unique.
   */
  override fun invoke(listScope: LazyListScope) {
    // newestEmpty is fixed for this instance. When it is false, only day groups are emitted, and
    // an empty groups list then yields no items at all.
    if (newestEmpty) {
      listScope.item(key="empty_month") { EmptyMonthHint() }
    }

    // contentType is null for every item, so all day blocks share one reuse type. Callbacks that
    // capture only state holders are remembered per item, which keeps the same instance across
    // recompositions. onOpenDetail's wrapper is rebuilt whenever the passed lambda changes.
    // onPickTitle, onDelete and onEditNote are created anew on each composition. allPicked is
    // recomputed from the group's transactions against pickedIds each time.
    listScope.items(
      count=groups.size,
      key={ index -> DetailDayKey(index, groups[index]) },
      contentType={ null },
      itemContent={ index ->
        val group = groups[index]
        DayBlock(group=group, cats=cats, openRowId=openRowId.value, anyOpen=anyOpen, selecting=selecting.value, pickedIds=pickedIds, allPicked=BatchPick.allPicked(group.txs, pickedIds), onPickTitle=DetailSelectAllTxs(group, picked), onOpenChange=remember { DetailOpenRowToggle(openRowId) }, onClose=remember { DetailOpenRowClear(openRowId) }, onOpenDetail=remember(onOpenDetail) { DetailRowOpen(onOpenDetail, noteEditId) }, onDelete=DetailRowDelete(store, scope, openRowId, snackbarHostState), onPickToggle=remember { DetailRowPickToggle(picked) }, onPickStart=remember { DetailRowSelectStart(selecting, picked) }, onEditNote=DetailNoteSave(this, store, LocalContext.current), amountEditTxId=amountEdit.value?.id, onShowAmountDialog=remember { DetailAmountEdit(noteEditId, amountEdit) }, noteEditTxId=noteEditId.value, onBeginNoteEdit=remember { DetailEditTxSelected(amountEdit, noteEditId) }, onEndNoteEdit=remember { DetailNoteEditCleared(noteEditId) })
      }
    )
  }
}
