/*
 * Photo handler: it calls Sfx.click and hides the image-source choice. It then starts the camera
 * if the permission is already granted, and otherwise asks for the permission first.
 */
package com.evdenex.jizhang.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.evdenex.jizhang.util.Sfx
import java.io.File

internal class CameraAction(
    private val context: Context,
    private val requestCamera: ManagedActivityResultLauncher<String, Boolean>,
    private val showImgChoice: MutableState<Boolean>,
    private val takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingCamFile: MutableState<File?>
) : Function0<Unit> {
    override fun invoke() {
        Sfx.click()
        showImgChoice.value = false
        // When the permission is granted, startCamera gets the takePicture launcher and
        // pendingCamFile.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(context, takePicture, pendingCamFile)
        } else {
            // Without the permission, only the request is launched; this handler does not start
            // the camera.
            requestCamera.launch(Manifest.permission.CAMERA)
        }
    }
}
