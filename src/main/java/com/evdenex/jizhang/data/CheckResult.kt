/*
 * Update check outcome: already latest, an available UpdateInfo, or a failure message.
 */
package com.evdenex.jizhang.data

sealed interface CheckResult {
    object Latest : CheckResult
    data class Available(val info: UpdateInfo) : CheckResult
    data class Failed(val message: String) : CheckResult
}
