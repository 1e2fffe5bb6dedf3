package de.dalvorio.mQuestSurvey.utils

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Backups of the app's data (its data folder without caches and without the backups) as zip files
 * in files/backup.
 */
object DataBackup {
    private fun folder(context: Context) = File(context.filesDir, "backup")

    fun list(context: Context): List<File> = folder(context).listFiles()?.sortedByDescending { it.name }.orEmpty()

    fun create(context: Context): File {
        val backups = folder(context).apply { mkdirs() }
        val zip = File(backups, "backup-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date()) + ".zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            context.dataDir.walkTopDown()
                .onEnter { it != backups && it.name != "cache" && it.name != "code_cache" }
                .filter { it.isFile }
                .forEach { file ->
                    out.putNextEntry(ZipEntry(file.relativeTo(context.dataDir).path))
                    file.inputStream().use { it.copyTo(out) }
                }
        }
        return zip
    }

    /** Writes the backup's files back over the data folder; the app must start anew to read them. */
    fun restore(context: Context, zip: File) {
        ZipInputStream(zip.inputStream()).use { zin ->
            generateSequence { zin.nextEntry }.forEach { entry ->
                val file = File(context.dataDir, entry.name)
                file.parentFile!!.mkdirs()
                file.outputStream().use { zin.copyTo(it) }
            }
        }
    }
}
