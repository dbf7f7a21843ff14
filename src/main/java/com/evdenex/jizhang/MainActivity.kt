package com.evdenex.jizhang

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.SchedEngine
import com.evdenex.jizhang.ui.Root
import com.evdenex.jizhang.util.Kb
import com.evdenex.jizhang.util.Sfx
import com.evdenex.jizhang.widget.MonthWidget

class MainActivity : ComponentActivity() {
    private lateinit var store: AppStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // 跟踪软键盘是否可见
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
            Kb.imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            // Insets are returned unchanged; this listener only reads whether the keyboard is
            // visible.
            insets
        }
        // The store must exist before catchUp, handleLaunchIntent and setContent below, which all
        // use it.
        store = AppStore(applicationContext)
        Sfx.init(this)
        Sfx.enabled = store.sfxEnabled // 持久化的按键音开关，进 app 即同步
        // 定时记账：补记漏掉的条目；有补记则 bump 刷新
        runCatching { if (SchedEngine.catchUp(store.dao) > 0) store.bump() }
        // 后台定时兜底：确保 JobScheduler 任务已注册
        runCatching { SchedEngine.ensureJob(this) }
        store.syncOnStart() // 开了同步就在启动时同步一次
        // This runs before setContent, so an add-entry request from a cold start is already in the
        // store when Root is first built. A recreated activity (rotation, restore) keeps its old
        // intent and must not open the add sheet again.
        if (savedInstanceState == null) handleLaunchIntent(intent) // 冷启动可能已是「记一笔」快捷方式 / 小部件
        runCatching { MonthWidget.refresh(this) } // 刷新桌面小部件
        setContent { Root(store) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored launch intent, so later getIntent() calls see this launch and not
        // the cold-start one.
        setIntent(intent)
        handleLaunchIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        runCatching { MonthWidget.refresh(this) } // 回前台刷新小部件
    }

    /** 命中「记一笔」入口时向 store 请求记一笔。 */
    private fun handleLaunchIntent(intent: Intent?) {
        if (AddEntry.matches(intent)) store.requestAddEntry()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The database is closed when the activity is destroyed.
        store.db.close()
    }
}
