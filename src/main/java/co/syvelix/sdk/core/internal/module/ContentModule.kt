package co.syvelix.sdk.core.internal.module

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ContentModule {

    /**
     * Function called to fetch the image from a given url asynchronously.
     * @param url The image link to load.
     * @return The [Bitmap] type representation of the image, or null if fetching fails
     */
    suspend fun fetchImage(url: String?): Bitmap? {
        // Moves the blocking network read off the caller's dispatcher.
        return withContext(Dispatchers.IO) {
            // Any failure, including a malformed URL or an I/O error, becomes null instead of an
            // exception.
            runCatching {
                fetchImageHelper(URL(url))
            }.getOrNull()
        }
    }

    /**
     * The internal function that contains the logic how to fetch the image.
     * @param url The url object containing the image location
     * @return The [Bitmap] type representation of the fetched image
     * @throws IOException In case fetching fails with an exception
     */
    @Throws(IOException::class)
    private fun fetchImageHelper(url: URL): Bitmap? {
        var connection: HttpURLConnection? = null
        try {
            connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val inputStream = connection.inputStream
            // decodeStream returns null when the response is not a decodable image.
            return inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (exception: IOException) {
            // Rethrown so fetchImage's runCatching turns it into a null result.
            throw exception
        } finally {
            connection?.disconnect()
        }
    }
}
