package gr.jalrafen.imageutils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.text.endsWith

object BitmapUtils {
    private const val FAILED = false
    private const val SUCCEEDED = true
    private const val JPEG_SUFFIX = ".jpg"

    @JvmStatic
    fun compressImage(imagePath: String, maxSize: Int): Boolean {

        // endsWith is case-sensitive, so ".JPG" or ".jpeg" paths return false.
        if (imagePath.endsWith(JPEG_SUFFIX)) {

            // Determine by what ratio the image needs to be compressed in order to
            // fit into the file size boundaries
            val compressionRatio = calculateCompressionRatio(imagePath, maxSize)

            // A ratio of 100 means the file already fits within maxSize.
            if (compressionRatio == 100) { // image size is less than max size
                return SUCCEEDED // so no need for any compression
            }

            try {
                // Only FileNotFoundException is caught; other errors reach the caller.
                compressImageAndWriteToFile(imagePath, compressionRatio)
            } catch (e: FileNotFoundException) { // couldn't decode image or open output file stream
                return FAILED
            }

            return SUCCEEDED
        }

        return FAILED // hasn't feasible to compress image with wrong suffix
    }

    private fun calculateCompressionRatio(path: String, maxSize: Int): Int {
        val imageFile = File(path)
        val fileLength = imageFile.length()

        // maxSize as a whole percentage of the file length, used as JPEG quality: 200000 / 500000
        // bytes gives 40. A missing file has length 0 and gets 100.
        return if (fileLength > maxSize) {
            // max size <=> fileLength
            // ratio <=> compressionRatio
            (100 * maxSize / fileLength).toInt()
        } else {
            // current file size within max size
            100 // no need to compress
        }
    }

    private fun compressImageAndWriteToFile(
            path: String,
            compressionRatio: Int
    ) {

        val bitmap = BitmapFactory.decodeFile(path)
                ?: throw FileNotFoundException("Unable to decode image: $path")
        // Overwrites the source file, which has already been decoded into memory.
        FileOutputStream(File(path)).use { bos ->

            bitmap.compress(Bitmap.CompressFormat.JPEG, compressionRatio, bos)

            bitmap.recycle()

            bos.flush()
        }
    }
}
