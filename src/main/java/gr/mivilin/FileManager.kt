/*
 * Keeps a text file in one folder: init deletes same-extension files named by a date more than
 * seven days old, then ensures the target file exists, and writeFile appends to it. Both fall back
 * to the working folder when no path was given, so writeFile works without init.
 */
package gr.mivilin

import gr.mivilin.extras.Utils
import java.io.File
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar

class FileManager(filePath: String?, filename: String) {
    private var filePath: String? = filePath
    private var fileName: String = filename

    fun init(fileExtension: String?) {
        if (filePath.isNullOrBlank())
            filePath = Utils.getWorkingFolderAbsolutePath()

        // Delete date-named files older than seven days
        File(filePath!!).walk()
                .filter { it.isFile && it.extension == fileExtension }
                .forEach {
                    val filenameWithoutExtension = it.nameWithoutExtension
                    // Only files whose name starts with a yyyy-MM-dd date are considered;
                    // other files with this extension are skipped.
                    val lastFileModifiedDate =
                            SimpleDateFormat("yyyy-MM-dd").parse(filenameWithoutExtension, ParsePosition(0))
                                    ?: return@forEach

                    // The cutoff is formatted and parsed back to drop the time of day, so a file
                    // dated exactly seven days ago is kept.
                    val then = Calendar.getInstance()
                    then.add(Calendar.DATE, -7)
                    val sdfSource =
                            SimpleDateFormat("yyyy-MM-dd")
                    val sevenDaysAgo = sdfSource.format(then.time)

                    if (lastFileModifiedDate < sdfSource.parse(sevenDaysAgo)) {
                        // The walk also enters subfolders, so the path is made relative here and
                        // deleteFile rejoins it.
                        deleteFile(it.relativeTo(File(filePath!!)).path)
                    }
                }
        createFile()
    }

    private fun createFile() {
        val file = File("$filePath/$fileName")
        // An existing file is left as is, keeping earlier content.
        file.createNewFile()
    }

    private fun deleteFile(fileNameToBeDeleted: String) {
        File("$filePath/$fileNameToBeDeleted").delete()
    }

    fun writeFile(message: String) {
        if (filePath.isNullOrBlank())
            filePath = Utils.getWorkingFolderAbsolutePath()

        File("$filePath/$fileName").appendText(message)
    }
}
