/*
 * Exposes one private SharedPreferences file as typed properties. Every getter reads straight from
 * storage with a default, and every setter writes through apply, so the object caches nothing.
 * Some setters normalize their input before writing: month start day and floating-button
 * coordinates are clamped, and the sync URL and user are trimmed. The clear password is kept only
 * as a salt and hash pair from PasswordHash. Recent searches are packed into one string joined by
 * a newline.
 */
package com.evdenex.jizhang.data

import android.content.Context
import android.content.SharedPreferences
import com.evdenex.jizhang.util.MonthPeriod
import com.evdenex.jizhang.util.PasswordHash

/**
 * 轻量零库依赖的 SharedPreferences：外观、记账偏好、云端备份、清密密码与最近搜索。
 */
class Prefs(context: Context) {
    /**
     * Every Prefs instance opens the same "jizhang_prefs" file, so values written through one are
     * read by all.
     */
    private val sp = context.getSharedPreferences("jizhang_prefs", Context.MODE_PRIVATE)

    /**
     * The null fallback repeats the default, so the property is never null even if the stored
     * value is.
     */
    var accentKey: String
        get() = sp.getString(KEY_ACCENT, "indigo") ?: "indigo"
        set(v) = sp.edit().putString(KEY_ACCENT, v).apply()

    /** 外观主题 key（界面整体配色）；空串 = 未设定 */
    var themeKey: String
        get() = sp.getString("theme_key", "") ?: ""
        set(v) { sp.edit().putString("theme_key", v).apply() }

    /** 背景纹理 key（纹理 ID；空串 = 无纹理） */
    var patternKey: String
        get() = sp.getString("pattern_key", "") ?: ""
        set(v) { sp.edit().putString("pattern_key", v).apply() }

    /**
     * Defaults to true until the user writes a value.
     */
    var followSystemDark: Boolean
        get() = sp.getBoolean(KEY_FOLLOW_SYSTEM_DARK, true)
        set(v) = sp.edit().putBoolean(KEY_FOLLOW_SYSTEM_DARK, v).apply()

    /** 记账时是否允许附带图片 */
    var photoEnabled: Boolean
        get() = sp.getBoolean(KEY_PHOTO_ENABLED, true)
        set(v) = sp.edit().putBoolean(KEY_PHOTO_ENABLED, v).apply()

    /** 是否播放交易音效 */
    var sfxEnabled: Boolean
        get() = sp.getBoolean(KEY_SFX_ENABLED, true)
        set(v) = sp.edit().putBoolean(KEY_SFX_ENABLED, v).apply()

    /** 新增流水时默认选中的类型 */
    var defaultTxType: Int
        get() = sp.getInt(KEY_DEFAULT_TX_TYPE, TxType.EXPENSE)
        set(v) = sp.edit().putInt(KEY_DEFAULT_TX_TYPE, v).apply()

    /** 记账月起始日（1~28）：每月第几日作为新月的开始；1 = 自然月 */
    var monthStartDay: Int
        get() = sp.getInt(KEY_MONTHSTART_DAY, 1)
        set(v) = sp.edit().putInt(KEY_MONTHSTART_DAY, v.coerceIn(MonthPeriod.MIN_START_DAY, MonthPeriod.MAX_START_DAY)).apply()

    /** 浮球位置（0~1 的比例坐标）；-1 表示用默认位置 */
    var fabPosX: Float
        get() = sp.getFloat(KEY_FAB_X, -1f)
        set(v) = sp.edit().putFloat(KEY_FAB_X, v.coerceIn(0f, 1f)).apply()
    /**
     * Clamped to 0..1 like the X coordinate, so the -1 default can only be seen before the first
     * write.
     */
    var fabPosY: Float
        get() = sp.getFloat(KEY_FAB_Y, -1f)
        set(v) = sp.edit().putFloat(KEY_FAB_Y, v.coerceIn(0f, 1f)).apply()

    /**
     * Reads false until something sets it; no code here sets it.
     */
    var seeded: Boolean
        get() = sp.getBoolean(KEY_SEEDED, false)
        set(v) = sp.edit().putBoolean(KEY_SEEDED, v).apply()

    // ===== 云端备份 =====

    /** 是否开启云端备份（默认关） */
    var syncEnabled: Boolean
        get() = sp.getBoolean(KEY_SYNC_ENABLED, false)
        set(v) = sp.edit().putBoolean(KEY_SYNC_ENABLED, v).apply()

    /**
     * The URL and user are trimmed on write, so stray spaces never reach storage.
     */
    var syncUrl: String
        get() = sp.getString(KEY_SYNC_URL, "") ?: ""
        set(v) = sp.edit().putString(KEY_SYNC_URL, v.trim()).apply()

    var syncUser: String
        get() = sp.getString(KEY_SYNC_USER, "") ?: ""
        set(v) = sp.edit().putString(KEY_SYNC_USER, v.trim()).apply()

    /**
     * The password and passphrase are stored exactly as entered, without trimming, so leading or
     * trailing spaces are kept.
     */
    var syncPassword: String
        get() = sp.getString(KEY_SYNC_PASSWORD, "") ?: ""
        set(v) = sp.edit().putString(KEY_SYNC_PASSWORD, v).apply()

    var syncPassphrase: String
        get() = sp.getString(KEY_SYNC_PASSPHRASE, "") ?: ""
        set(v) = sp.edit().putString(KEY_SYNC_PASSPHRASE, v).apply()

    /**
     * A value of 0 means no time has been recorded yet.
     */
    var syncLastAt: Long
        get() = sp.getLong(KEY_SYNC_LAST_AT, 0L)
        set(v) = sp.edit().putLong(KEY_SYNC_LAST_AT, v).apply()

    var syncLastMsg: String
        get() = sp.getString(KEY_SYNC_LAST_MSG, "") ?: ""
        set(v) = sp.edit().putString(KEY_SYNC_LAST_MSG, v).apply()

    // ===== 清密解锁密码：只存盐和 PasswordHash 哈希 =====

    val hasClearPassword: Boolean
        get() = (sp.getString(KEY_CLEAR_PWD_HASH, "") ?: "").isNotEmpty()

    fun setClearPassword(password: String) {
        // A fresh salt is made on every call, so setting the same password twice stores different
        // hashes.
        val salt = PasswordHash.newSalt()
        val hash = PasswordHash.hash(password, salt)
        // Salt and hash go into one edit, so they are always replaced as a pair.
        sp.edit().putString(KEY_CLEAR_PWD_SALT, salt).putString(KEY_CLEAR_PWD_HASH, hash).apply()
    }

    fun verifyClearPassword(password: String): Boolean {
        val salt = sp.getString(KEY_CLEAR_PWD_SALT, "") ?: ""
        val hash = sp.getString(KEY_CLEAR_PWD_HASH, "") ?: ""
        // The comparison is left entirely to PasswordHash.verify, using the pair written by
        // setClearPassword.
        return PasswordHash.verify(password, salt, hash)
    }

    // ===== 最近搜索 =====

    /** 最近搜索（新→旧，最多 [RECENT_MAX] 条） */
    fun getRecentSearches(): List<String> =
        (sp.getString(KEY_RECENT, "") ?: "").split(RECENT_SEP)
            .map { it.trim() }.filter { it.isNotEmpty() }.take(RECENT_MAX)

    /**
     * Only the first RECENT_MAX entries are kept, joined with RECENT_SEP, which getRecentSearches
     * splits back on.
     */
    fun setRecentSearches(v: List<String>) =
        sp.edit().putString(KEY_RECENT, v.take(RECENT_MAX).joinToString(RECENT_SEP)).apply()

    /** 把一个搜索标签顶到最近列表头部（去重，超过上限截断） */
    fun addRecentSearch(q: String) {
        val v = q.trim()
        // Blank input is ignored, so a query of spaces alone never enters the list.
        if (v.isEmpty()) return
        val next = buildList {
            add(v)
            // Matching ignores case, and the new spelling wins. For example, with [a, b, c],
            // adding "B" gives [B, a, c]. The old entries fill at most RECENT_MAX - 1 slots behind
            // the new one.
            getRecentSearches().forEach { if (!it.equals(v, ignoreCase = true) && size < RECENT_MAX) add(it) }
        }
        setRecentSearches(next)
    }

    /**
     * Removing the key makes getRecentSearches fall back to "" and return an empty list.
     */
    fun clearRecentSearches() = sp.edit().remove(KEY_RECENT).apply()

    private companion object {
        // This one cap limits both reading and writing, so a longer stored string is still cut to
        // 10 entries.
        const val RECENT_MAX = 10
        const val KEY_RECENT = "recent_searches"
        const val RECENT_SEP = "\n"
        private const val KEY_ACCENT = "accent_key"
        private const val KEY_PHOTO_ENABLED = "photo_enabled"
        private const val KEY_SFX_ENABLED = "sfx_enabled"
        private const val KEY_FOLLOW_SYSTEM_DARK = "follow_system_dark"
        private const val KEY_DEFAULT_TX_TYPE = "default_tx_type"
        private const val KEY_MONTHSTART_DAY = "month_start_day"
        private const val KEY_FAB_X = "fab_pos_x"
        private const val KEY_FAB_Y = "fab_pos_y"
        private const val KEY_SEEDED = "seeded"
        private const val KEY_SYNC_ENABLED = "sync_enabled"
        private const val KEY_SYNC_URL = "sync_url"
        private const val KEY_SYNC_USER = "sync_user"
        private const val KEY_SYNC_PASSWORD = "sync_password"
        private const val KEY_SYNC_PASSPHRASE = "sync_passphrase"
        private const val KEY_SYNC_LAST_AT = "sync_last_at"
        private const val KEY_SYNC_LAST_MSG = "sync_last_msg"
        private const val KEY_CLEAR_PWD_SALT = "clear_pwd_salt"
        private const val KEY_CLEAR_PWD_HASH = "clear_pwd_hash"
    }
}
