/*
 * Holds sync settings, and ready needs only a non-blank url and passphrase.
 */
package com.evdenex.jizhang.data

/** 同步配置：服务地址 + 账号密码 + 口令。 */
data class SyncConfig(
    val url: String,
    val user: String,
    val password: String,
    val passphrase: String,
) {
    val ready: Boolean get() = url.isNotBlank() && passphrase.isNotBlank()
}
