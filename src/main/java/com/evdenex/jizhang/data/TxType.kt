/*
 * Integer codes that mark each transaction as expense or income.
 */
package com.evdenex.jizhang.data

/** 流水类型。 */
object TxType {
    const val EXPENSE = 0
    const val INCOME = 1
}
