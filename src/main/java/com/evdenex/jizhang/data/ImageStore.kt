/*
 * Turns images from content URIs or already stored files into upright, downscaled JPEGs in the
 * app's private images folder, and deletes them by name. Both copyFromUri and compressInPlace run
 * the same chain: read the EXIF rotation from one stream, decode with sampling from a fresh
 * stream, rotate, fit to maxEdge, then write a JPEG. Callers keep only file names, and file and
 * uriFor rebuild paths and FileProvider URIs from those names. Exceptions are caught and reported
 * as null or false.
 */
package com.evdenex.jizhang.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.evdenex.jizhang.util.ImageScale
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * 图片存放与压缩：App 私有目录 (filesDir)/images。
 * - 导入：按 EXIF 旋正、缩放到最长边 [MAX_EDGE]、JPEG [QUALITY] 后落盘。
 * - 已落盘的图片：用 [compressInPlace] 就地压一遍。
 */
object ImageStore {
    const val MAX_IMAGES = 9
    const val MAX_EDGE = 1280
    private const val QUALITY = 85
    private const val DIR = "images"

    /**
     * mkdirs runs on every call, so every path built from here sits in an existing folder; its
     * result is ignored.
     */
    fun dir(context: Context): File = File(context.filesDir, DIR).apply { mkdirs() }

    fun file(context: Context, name: String): File = File(dir(context), name)

    /** 生成一个新的落盘文件名（不写入） */
    fun newFile(context: Context, suffix: String = ".jpg"): File =
        File(dir(context), "img_${System.currentTimeMillis()}_${(100..999).random()}$suffix")

    /** 单个文件的 FileProvider content:// URI */
    fun uriFor(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "com.evdenex.jizhang.fileprovider", file)

    fun uriFor(context: Context, name: String): Uri = uriFor(context, file(context, name))

    /** 把 content URI 指向的图片解码 → 旋正 → 缩放 → 压缩，落到应用目录；返回文件名 */
    fun copyFromUri(context: Context, uri: Uri, maxEdge: Int = MAX_EDGE): String? = runCatching {
        // Orientation is read on its own stream, which use then closes; a null stream or any
        // failure gives 0 degrees, so the image stays as decoded.
        val degrees = runCatching {
            context.contentResolver.openInputStream(uri)?.use { exifDegrees(it) }
        }.getOrNull() ?: 0f
        // A stream factory is passed instead of a stream because decodeSampled opens the source
        // twice.
        val bmp = decodeSampled({ context.contentResolver.openInputStream(uri) }, maxEdge) ?: return@runCatching null
        val out = newFile(context)
        // The output is always JPEG, whatever the source format, matching newFile's default ".jpg"
        // suffix.
        writeJpeg(fitEdge(rotate(bmp, degrees), maxEdge), out)
        // Only the bare name is returned; any exception in the block turns the result into null.
        out.name
    }.getOrNull()

    /**
     * 对已落盘的图片就地「旋正 + 缩放 + 压缩」（先写临时文件再替换，避免半成品）。
     * 已经不大（≤ maxEdge）也会被重新压一遍。
     * @return 是否真的改写过文件
     */
    fun compressInPlace(context: Context, file: File, maxEdge: Int = MAX_EDGE): Boolean = runCatching {
        // A missing or zero-length file is left alone and reported as not rewritten.
        if (!file.exists() || file.length() <= 0) return@runCatching false
        val degrees = runCatching {
            FileInputStream(file).use { exifDegrees(it) }
        }.getOrDefault(0f)
        val bmp = decodeSampled({ FileInputStream(file) }, maxEdge) ?: return@runCatching false
        // The temp file sits next to the target, so renameTo only moves it within the same folder.
        val tmp = File(file.parentFile, file.name + ".tmp")
        writeJpeg(fitEdge(rotate(bmp, degrees), maxEdge), tmp)
        // A zero-length temp file means nothing was written, so the original is kept and the temp
        // removed.
        if (tmp.length() > 0) {
            file.delete()
            // The result of renameTo becomes the method's return value.
            tmp.renameTo(file)
        } else {
            tmp.delete(); false
        }
    }.getOrDefault(false)

    fun delete(context: Context, names: Collection<String>) {
        // Each deletion is wrapped on its own, so one failing name does not stop the rest; names
        // with no file are skipped.
        names.forEach { name -> runCatching { file(context, name).takeIf { it.exists() }?.delete() } }
    }

    /** 删除某笔流水引用的所有图片文件 */
    fun deleteFor(context: Context, tx: Tx) = delete(context, tx.images)

    // ===== 内部：解码 / 旋转 / 缩放 / 落盘 =====

    /** 两次解码：先看尺寸算采样倍数，再按倍数真解码，省内存 */
    private fun decodeSampled(open: () -> InputStream?, maxEdge: Int): Bitmap? {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixels are
        // allocated.
        open()?.use { BitmapFactory.decodeStream(it, null, opts) }
        // Unreadable or non-image data leaves the bounds at zero or below, so decoding stops with
        // null.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null
        // The sample factor is taken from the longer edge, so portrait and landscape sources are
        // treated alike.
        val sample = ImageScale.sampleSize(maxOf(opts.outWidth, opts.outHeight), maxEdge)
        val real = BitmapFactory.Options().apply { inSampleSize = sample }
        return open()?.use { BitmapFactory.decodeStream(it, null, real) }
    }

    private fun exifDegrees(input: InputStream): Float = runCatching {
        val exif = ExifInterface(input)
        // An absent tag reads as 1 (normal); flipped and transposed orientations fall to the else
        // branch and get no rotation.
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    }.getOrDefault(0f)

    private fun rotate(bmp: Bitmap, degrees: Float): Bitmap {
        if (degrees == 0f) return bmp
        return runCatching {
            val m = Matrix().apply { postRotate(degrees) }
            // filter = true smooths the rotated pixels; if creation throws, the unrotated bitmap
            // is used.
            Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
        }.getOrDefault(bmp)
    }

    private fun fitEdge(bmp: Bitmap, maxEdge: Int): Bitmap {
        val (w, h) = ImageScale.fit(bmp.width, bmp.height, maxEdge)
        // When ImageScale.fit returns the current size, no new bitmap is made; a failed scale also
        // keeps the original.
        return if (w == bmp.width && h == bmp.height) bmp
        else runCatching { Bitmap.createScaledBitmap(bmp, w, h, true) }.getOrDefault(bmp)
    }

    private fun writeJpeg(bmp: Bitmap, dest: File) {
        dest.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
    }
}
