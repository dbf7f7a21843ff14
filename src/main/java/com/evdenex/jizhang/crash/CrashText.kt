/*
 * Pure string helpers for crash feedback: signature hashes text into a short hex fingerprint, ring
 * keeps a bounded oldest-to-newest trace list, traceText joins it, and report lays out header
 * fields, stack and that joined trace. Nothing here holds state, so callers pass their list back
 * into ring on every call.
 */
package com.evdenex.jizhang.crash

import java.security.MessageDigest

/**
 * 崩溃报告的纯逻辑（无 Android 依赖）：签名指纹 / 报告格式化 / 操作轨迹环形缓冲。
 */
object CrashText {

    /** 最近操作轨迹最多保留条数，也是反馈文本里展示的上限。 */
    const val TRACE_MAX = 30

    /** 异常签名：对内容取 sha256，取前 8 字节转成 16 位小写十六进制；空串返回 "empty"。 */
    fun signature(content: String): String {
        if (content.isEmpty()) return "empty"
        // Only the first 8 of the 32 digest bytes are used, so every non-empty input gives exactly
        // 16 hex chars; UTF-8 fixes the bytes so equal text always gives an equal signature.
        val digest = MessageDigest.getInstance("SHA-256").digest(content.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(16)
        for (i in 0 until 8) {
            // Masking with 0xff turns the signed byte into 0..255 so the shift and index stay in
            // range, e.g. byte -1 becomes 255 and appends "ff".
            val b = digest[i].toInt() and 0xff
            sb.append(HEX[b shr 4]).append(HEX[b and 0x0f])
        }
        return sb.toString()
    }

    /** 组装反馈文本：头 → 异常 → 堆栈 → 最近操作轨迹。 */
    fun report(
        timeText: String,
        device: String,
        versionName: String,
        versionCode: Int,
        scene: String,
        threadName: String,
        exception: String,
        stack: String,
        trace: String,
    ): String = buildString {
        append("时间: ").append(timeText.ifBlank { "(未知)" }).append('\n')
        append("设备: ").append(device.ifBlank { "(未知)" }).append('\n')
        // versionName is not blank-checked, so an empty name prints as " (code)".
        append("版本: ").append(versionName).append(" (").append(versionCode).append(")").append('\n')
        append("场景: ").append(scene.ifBlank { "(未记录)" }).append('\n')
        append("异常: ").append(exception.ifBlank { "(无消息)" }).append('\n')
        append("线程: ").append(threadName.ifBlank { "(未知)" }).append('\n')
        append('\n')
        append(stack)
        // Keeps the trace header on its own line when the stack text lacks a trailing newline.
        if (!stack.endsWith('\n')) append('\n')
        append('\n').append("---- 最近操作轨迹（最多 $TRACE_MAX 条，旧→新）----").append('\n')
        append(trace.ifBlank { "(无)" })
        if (!trace.endsWith('\n')) append('\n')
    }

    /**
     * 环形追加：把 [line] 追加到 [existing]，总长不超过 [max]。
     * 超出时丢弃最旧的条目，保留最近的 max 条（buffer.removeAt(0) + add 等价）。
     */
    fun ring(existing: List<String>, line: String, max: Int = TRACE_MAX): List<String> {
        // A non-positive max keeps nothing, not even the new line.
        if (max <= 0) return emptyList()
        // With max 30 and 12 entries this copies all 12 and appends, giving 13; the input list is
        // never modified.
        if (existing.size + 1 <= max) {
            return ArrayList<String>(existing.size + 1).apply {
                addAll(existing)
                add(line)
            }
        }
        // existing.size + 1 > max → 丢弃最旧 existing.size + 1 - max 条，保留尾部 max-1 条再加 line
        val keep = max - 1                       // 保留最近 max-1 条，再拼上 line = max 条
        // With 30 entries and max 30, keep is 29 and from is 1, so entry 0 is dropped and 30
        // remain; a list already longer than max loses all its surplus at once.
        val from = existing.size - keep
        val out = ArrayList<String>(max)
        for (i in from until existing.size) out.add(existing[i])
        out.add(line)
        return out
    }

    /** 把轨迹列表转成换行拼接的文本。 */
    fun traceText(lines: List<String>): String = lines.joinToString("\n")

    private val HEX = "0123456789abcdef".toCharArray()
}
