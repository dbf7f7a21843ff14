/*
 * Loads an image file from ImageStore into a Compose ImageBitmap on the IO dispatcher, yielding
 * null until it is ready or when the file is missing or unreadable. decode first reads only the
 * bounds to choose a power-of-two sample size, then decodes downsampled, and rotateByExif turns
 * the bitmap upright according to its EXIF orientation.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.exifinterface.media.ExifInterface
import com.evdenex.jizhang.data.ImageStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 异步把图片文件解码为 ImageBitmap（带下采样 + EXIF 旋转） */
@Composable
fun rememberFileImage(name: String, maxPx: Int = 512): ImageBitmap? {
    val ctx = LocalContext.current
    val bmp by produceState<ImageBitmap?>(null, name, maxPx) {
        value = withContext(Dispatchers.IO) { decode(ctx, name, maxPx) }
    }
    return bmp
}

private fun decode(ctx: Context, name: String, maxPx: Int): ImageBitmap? {
    val f = ImageStore.file(ctx, name)
    if (!f.exists()) return null
    return runCatching {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(f.absolutePath, opts)
        var sample = 1
        // 按短边下采样，直到不超过 maxPx 的两倍
        val min = minOf(opts.outWidth, opts.outHeight)
        // With maxPx 512 and a 4000-pixel short side, 4000 and 2000 exceed 1024 but 1000 does not,
        // so sample ends at 4; min > 0 skips the loop when bounds are unknown.
        while (min > 0 && min / sample > maxPx * 2) sample *= 2
        val out = BitmapFactory.Options().apply { inSampleSize = sample }
        val bm = BitmapFactory.decodeFile(f.absolutePath, out) ?: return null
        rotateByExif(f.absolutePath, bm).asImageBitmap()
    }.getOrNull()
}

/**
 * Any failure reading EXIF returns the unrotated bitmap, and mirrored or transposed orientations
 * map to 0 degrees and stay as decoded.
 */
private fun rotateByExif(path: String, bm: Bitmap): Bitmap = runCatching {
    val ori = ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    val deg = when (ori) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }
    if (deg == 0f) {
        bm
    } else {
        val m = Matrix().apply { postRotate(deg) }
        // Filtering smooths the rotated pixels, and a 90 or 270 degree turn swaps width and
        // height.
        Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, m, true)
    }
}.getOrDefault(bm)
