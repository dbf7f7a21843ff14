package com.evdenex.jizhang.data

/** 服务器上新版本的描述（更新描述文件 version.json 的内容）。 */
data class UpdateInfo(
    val version: String,
    val changelog: String,
    /** 必要更新：新版本弹窗不可关。 */
    val force: Boolean,
    /** 安装包的 sha256（十六进制），下载后据此校验。 */
    val sha256: String,
    /** 安装包下载地址。 */
    val url: String,
)
