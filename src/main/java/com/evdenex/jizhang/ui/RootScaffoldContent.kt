/*
 * Renders the scaffold's content area and picks one of three screens from the shared tab state. It
 * holds the root-level MutableState objects and a coroutine scope, and hands them to small
 * callback classes. The screens call those callbacks to write back into that state, such as the
 * selected transaction, the search and selection flags, the category statistics request or the
 * mineSub page. Because the screen choice reads tab.value, changing that state switches screens.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.UpdateInfo
import kotlinx.coroutines.CoroutineScope

// Scaffold 内容区：按 tab 切换 明细 / 统计 / 我的 三个页面
class RootScaffoldContent(
    private val store: AppStore,
    private val tab: MutableState<Int>,
    private val detailTx: MutableState<Tx?>,
    private val showSearch: MutableState<Boolean>,
    private val detailSelecting: MutableState<Boolean>,
    private val catStat: MutableState<CatStatReq?>,
    private val mineSub: MutableState<String?>,
    private val updScope: CoroutineScope,
    private val updChecking: MutableState<Boolean>,
    private val updDownloading: MutableState<Boolean>,
    private val updInfo: MutableState<UpdateInfo?>,
    private val updMsg: MutableState<String?>
) {
    /**
     * Called from the Scaffold's content lambda; a class cannot stand in for a composable function
     * type itself, since the Compose compiler changes that type's signature.
     */
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // Only the bottom padding from the scaffold is applied; top and side insets are not used
        // here.
        Box(Modifier.fillMaxSize().padding(bottom = pad.calculateBottomPadding()), contentAlignment = Alignment.TopStart) {
            // Tab values 0 and 1 map to their own screens; any other value, including negatives,
            // falls through to MineScreen.
            when (tab.value) {
                // remember keeps one callback instance per slot across recompositions, so the
                // screens receive stable objects instead of new ones each time.
                0 -> HomeScreen(
                    store,
                    remember { SetDetailTx(detailTx) },
                    remember { RootSearchOpen(showSearch) },
                    remember { RootDetailSelecting(detailSelecting) }
                )
                1 -> StatsScreen(store, remember { RootCatStat(catStat) })
                else -> MineScreen(
                    store,
                    remember { RootMineSubCats(mineSub) },
                    remember { RootMineSubSettings(mineSub) },
                    remember { RootMineSubHelp(mineSub) },
                    remember { RootMineSubPrivacy(mineSub) },
                    remember { RootMineSubSched(mineSub) },
                    RootUpdateCheck(updScope, updChecking, updDownloading, updInfo, updMsg)
                )
            }
        }
    }
}
