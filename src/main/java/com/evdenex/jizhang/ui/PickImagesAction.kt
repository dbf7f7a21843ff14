/*
 * Image-picking handler: it calls Sfx.click, hides the image-source choice, then opens the picker
 * for any image MIME type.
 */
package com.evdenex.jizhang.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import android.net.Uri
import com.evdenex.jizhang.util.Sfx

internal class PickImagesAction(
    private val pickImages: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val showImgChoice: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        Sfx.click()
        showImgChoice.value = false
        // The picked images come back as a List<Uri> through the launcher's own callback, not
        // here.
        pickImages.launch(arrayOf("image/*"))
    }
}
