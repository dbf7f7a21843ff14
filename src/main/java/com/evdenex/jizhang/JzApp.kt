/*
 * Installs the crash guard when the process starts, before any activity or service is created.
 */
package com.evdenex.jizhang

import android.app.Application
import com.evdenex.jizhang.crash.CrashGuard

/**
 * 应用进程入口：启动时安装崩溃守卫。
 */
class JzApp : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashGuard.install(this)
    }
}
