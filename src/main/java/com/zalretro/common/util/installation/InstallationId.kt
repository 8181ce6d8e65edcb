/*
 * Returns an identifier for this installation: the first call writes a random UUID to a file in
 * the app's files directory, and every call after that reads the file back once and keeps the
 * string in memory. getId is synchronized, so concurrent first calls in one process create the
 * file only once.
 */
package com.zalretro.common.util.installation

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.UUID

object InstallationId {
    private var cachedId: String? = null

    @Synchronized
    fun getId(context: Context): String? {
        if (cachedId == null) {
            try {
                val installation = File(context.filesDir, "INSTALLATION")
                if (!installation.exists())
                    writeIdFile(installation)
                cachedId = readIdFile(installation)
            } catch (e: Exception) {
                // Any I/O failure is rethrown unchecked and leaves cachedId null, so a later call
                // tries again.
                throw RuntimeException(e)
            }

        }
        return cachedId
    }

    private fun readIdFile(installation: File): String {
        val f = RandomAccessFile(installation, "r")
        val bytes = ByteArray(f.length().toInt())
        f.readFully(bytes)
        f.close()
        return String(bytes)
    }

    private fun writeIdFile(installation: File) {
        val out = FileOutputStream(installation)
        val id = UUID.randomUUID().toString()
        out.write(id.toByteArray())
        out.close()
    }
}
