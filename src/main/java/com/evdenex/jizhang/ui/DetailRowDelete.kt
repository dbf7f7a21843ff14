/*
 * Deletes one transaction by wrapping it in a single-item list for deleteWithUndo, which also gets
 * the store, the coroutine scope, the open-row state and the snackbar host.
 */
package com.evdenex.jizhang.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import kotlinx.coroutines.CoroutineScope

internal class DetailRowDelete(
    private val store: AppStore,
    private val scope: CoroutineScope,
    private val openRowIdState: MutableState<Long?>,
    private val snackbarHostState: SnackbarHostState,
) : (Tx) -> Unit {
    override fun invoke(tx: Tx) {
        deleteWithUndo(store, scope, openRowIdState, snackbarHostState, listOf(tx))
    }
}
