/*
 * Plays two short sound effects through one SoundPool held as shared singleton state. init must
 * run first: it builds the pool on the sonification usage, keeps the application context and loads
 * both clips, storing their sample ids. click and done pass through play, which stays silent
 * without a pool, with a zero id, or when the switch is off or the ringer mode isn't normal.
 * release drops the pool and zeroes the ids, so init can build it again.
 */
package com.evdenex.jizhang.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import com.evdenex.jizhang.R

/**
 * 音效播放器。
 *
 *  - 用系统自带 SoundPool + 内置音频资源。
 *  - 非正常响铃模式下自动静音；可通过 [enabled] 关闭。
 *  - 播放走非媒体流(USAGE_ASSISTANCE_SONIFICATION)。
 *
 * 使用：先调 [init]；在触发瞬间调 [click]/[done]。
 */
object Sfx {
    /** 音效总开关。*/
    var enabled: Boolean = true

    /** 点击音量(0~1)。*/
    private const val CLICK_VOL = 0.75f
    /** 完成音量(0~1)。*/
    private const val DONE_VOL = 0.90f

    private var pool: SoundPool? = null
    /**
     * Zero means no loaded sample, and play skips it.
     */
    private var clickId = 0
    private var doneId = 0
    private var appContext: Context? = null

    fun init(context: Context) {
        // Repeated calls return early, so each pool loads its clips only once.
        if (pool != null) return
        val app = context.applicationContext
        appContext = app
        pool = SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            .build()
        clickId = pool!!.load(app, R.raw.sfx_click, 1)
        doneId = pool!!.load(app, R.raw.sfx_done, 1)
    }

    /** 播放点击音。*/
    fun click() = play(clickId, CLICK_VOL)

    /** 播放完成音。*/
    fun done() = play(doneId, DONE_VOL)

    /** 可听条件：总开关开 + 系统响铃模式为正常。*/
    private fun audible(): Boolean {
        if (!enabled) return false
        // Before init there is no context, so nothing sounds.
        val ctx = appContext ?: return false
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        // 静音/震动模式下不响
        return am.ringerMode == AudioManager.RINGER_MODE_NORMAL
    }

    private fun play(id: Int, volume: Float) {
        val p = pool ?: return
        if (id == 0 || !audible()) return
        // 容错：极端设备/资源异常不得崩溃触控路径。
        runCatching {
            p.play(id, volume, volume, /* priority = */ 1, /* loop = */ 0, /* rate = */ 1f)
        }
    }

    fun release() {
        pool?.release()
        // Clearing the pool lets a later init pass its null check and rebuild.
        pool = null
        clickId = 0
        doneId = 0
    }
}
