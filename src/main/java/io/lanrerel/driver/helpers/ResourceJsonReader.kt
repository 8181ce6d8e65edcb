package io.lanrerel.driver.helpers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import io.lanrerel.driver.Logger
import io.lanrerel.driver.app.SplytApplication
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter

/**
 * Reads raw resources as UTF-8 text and turns a JSON array resource into a list. Each element goes
 * through a caller-supplied mapper that runs with the application's Gson as its receiver.
 */
object ResourceJsonReader {
    fun <T> readJsonList(context: Context, rawResourceId: Int, mapper: (Gson.(element: JsonElement) -> T)?): List<T> = arrayListOf<T>()
        .apply {
            // asJsonArray throws if the top-level JSON is not an array. A null mapper gives an
            // empty list.
            val jsonArray = JsonParser().parse(readRawResource(context, rawResourceId)).asJsonArray
            if (jsonArray != null && jsonArray.isJsonArray && mapper != null) {
                jsonArray.asJsonArray.forEach {
                    // Elements are added in array order, one result per element.
                    add(SplytApplication.gson.mapper(it))
                }
            }
        }

    fun readRawResource(context: Context, rawResourceId: Int): String =
        readStream(context.resources.openRawResource(rawResourceId))

    /**
     * Copies the stream in 1024-character chunks until read returns -1. On an IOException it logs
     * the error and returns whatever text was read before the failure, which may be empty.
     */
    fun readStream(inputStream: InputStream): String {
        val writer = StringWriter()
        val buffer = CharArray(1024)
        try {
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            do {
                val n = reader.read(buffer)
                if (n != -1) {
                    writer.write(buffer, 0, n)
                }
            } while (n != -1)
        } catch (e: IOException) {
            Logger.reportError("Unable to read input stream.", e)
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                Logger.reportError("Unable to close input stream.", e)
            }
        }
        return writer.toString()
    }
}
