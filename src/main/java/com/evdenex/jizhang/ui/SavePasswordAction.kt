/*
 * Saves a new clear password after two checks: PasswordHash.isValid must accept pwd, and pwd must
 * equal pwd2. The first check that fails writes its message to err, and nothing is stored. On
 * success the store saves the password, Sfx.done is called, and onDismiss closes the sheet.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.util.PasswordHash
import com.evdenex.jizhang.util.Sfx

internal class SavePasswordAction(
    private val store: AppStore,
    private val onDismiss: () -> Unit,
    private val pwd: MutableState<String>,
    private val err: MutableState<String?>,
    private val pwd2: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        if (!PasswordHash.isValid(pwd.value)) {
            err.value = "密码要 4 位数字"
        } else if (pwd.value != pwd2.value) {
            err.value = "两次输入不一致"
        } else {
            store.setClearPassword(pwd.value)
            Sfx.done()
            onDismiss()
        }
    }
}
