// Stands in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase). No server:
// the database is the JSON file `firebase_database.json` in the app's files dir (context.filesDir of
// the default FirebaseApp); its root object is the root of the database, and a reference URL's path
// ("https://<any-host>/a/b") names a location inside it. A missing file is an empty database.
package com.google.firebase.database

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseApp
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class FirebaseDatabase private constructor(private val app: FirebaseApp) {

    private val file = File(app.applicationContext.filesDir, FILE_NAME)
    private val pending = mutableListOf<ValueEventListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getReferenceFromUrl(url: String): DatabaseReference = DatabaseReference(this, Uri.parse(url).pathSegments)

    /** The file is read on every access, so changes made to it meanwhile are seen. */
    private fun loadRoot(): JSONObject = if (file.exists()) JSONObject(file.readText()) else JSONObject()

    /** The value at [path] as Firebase hands values out: maps, lists, String, Long, Double, Boolean or null. */
    @Synchronized
    internal fun read(path: List<String>): Any? {
        var node: Any? = loadRoot()
        for (segment in path) {
            node = when (node) {
                is JSONObject -> node.opt(segment)
                is JSONArray -> segment.toIntOrNull()?.let { node.opt(it) }
                else -> null
            }
        }
        return plain(node)
    }

    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        val root = if (path.isEmpty()) json(value) as? JSONObject ?: JSONObject() else loadRoot()
        if (path.isNotEmpty()) {
            var node = root
            for (segment in path.dropLast(1)) {
                node = node.optJSONObject(segment) ?: JSONObject().also { node.put(segment, it) }
            }
            if (value == null) node.remove(path.last()) else node.put(path.last(), json(value))
        }
        file.writeText(root.toString())
    }

    internal fun addSingleEvent(query: Query, listener: ValueEventListener) {
        synchronized(pending) { pending += listener }
        val result = try {
            Result.success(query.snapshot())
        } catch (e: Exception) {
            Result.failure(e)
        }
        mainHandler.post {
            // A listener removed before delivery hears nothing.
            if (synchronized(pending) { pending.remove(listener) }) {
                result.fold(
                    { listener.onDataChange(it) },
                    { listener.onCancelled(DatabaseError(DatabaseError.UNKNOWN_ERROR, it.toString())) }
                )
            }
        }
    }

    internal fun removeListener(listener: ValueEventListener) {
        synchronized(pending) { pending.remove(listener) }
    }

    private fun plain(node: Any?): Any? = when (node) {
        null, JSONObject.NULL -> null
        is JSONObject -> LinkedHashMap<String, Any?>().also { map ->
            node.keys().forEach { key -> plain(node.opt(key))?.let { map[key] = it } }
        }
        is JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until node.length()) list += plain(node.opt(i)) }
        is Int -> node.toLong()
        is Float -> node.toDouble()
        else -> node
    }

    private fun json(value: Any?): Any? = when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject().also { obj -> value.forEach { (k, v) -> if (v != null) obj.put(k.toString(), json(v)) } }
        is Collection<*> -> JSONArray().also { array -> value.forEach { array.put(json(it)) } }
        is Array<*> -> json(value.toList())
        else -> value
    }

    companion object {
        const val FILE_NAME = "firebase_database.json"

        private var instance: FirebaseDatabase? = null

        /** The database of the default FirebaseApp. */
        @JvmStatic
        fun getInstance(): FirebaseDatabase = synchronized(this) {
            val app = FirebaseApp.getInstance()
            instance?.takeIf { it.app === app } ?: FirebaseDatabase(app).also { instance = it }
        }
    }
}
