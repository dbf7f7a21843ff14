package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import java.time.LocalDate

/** Test data for the screen tests: entries of a built-in category, written straight through Dao. */
internal fun AppStore.categoryId(name: String) = dao.categories().first { it.name == name }.id

internal fun AppStore.addEntry(name: String, cents: Long, note: String = "", day: LocalDate = LocalDate.now(), type: Int = 0) =
    dao.insertTx(Tx(0, type, cents, categoryId(name), note, day.toEpochDay(), emptyList(), 0))
