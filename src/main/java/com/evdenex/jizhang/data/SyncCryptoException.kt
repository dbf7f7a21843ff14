package com.evdenex.jizhang.data

/** 同步加解密失败。 */
class SyncCryptoException(message: String, cause: Throwable? = null) : Exception(message, cause)
