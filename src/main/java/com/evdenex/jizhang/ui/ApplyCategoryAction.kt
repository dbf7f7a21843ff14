/*
 * Serves as the zero-argument callback run once a category is chosen. It passes the picked ids and
 * the category id to the store, hides the category sheet, and then leaves multi-select through
 * exitSelect.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Tx

/**
 * 选择分类后的联动操作：批量写入选中交易的分类、收起分类选择 sheet、退出多选。
 */
internal class ApplyCategoryAction(
    private val store: AppStore,
    private val pickedIds: Set<Long>,
    private val cat: Category,
    private val pickCategorySheet: MutableState<Boolean>,
    private val selecting: MutableState<Boolean>,
    private val picked: MutableState<Map<Long, Tx>>,
) : Function0<Unit> {
  override fun invoke() {
    store.setTxCategory(pickedIds.toList(), cat.id)
    pickCategorySheet.value = false
    exitSelect(selecting, picked)
  }
}
