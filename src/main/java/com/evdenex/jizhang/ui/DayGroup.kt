/*
 * Groups the transactions of one date and totals them by type, in cents.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.TxType
import java.time.LocalDate

internal data class DayGroup(
    val day: LocalDate,
    val txs: List<Tx>,
) {
    // type 0 is an expense, type 1 is an income
    val expense: Long get() = txs.filter { it.type == TxType.EXPENSE }.sumOf { it.amountCents }
    /**
     * Both totals are worked out again from txs on each read. For example, expenses of 150 and 250
     * cents give expense = 400.
     */
    val income: Long get() = txs.filter { it.type == TxType.INCOME }.sumOf { it.amountCents }
}
