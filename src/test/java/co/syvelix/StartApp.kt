package co.syvelix

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/**
 * The start command (README, "Start"): runs the app as Android would, ZipApp from the manifest, then the
 * launcher activity through its launcher intent, or the activity that takes the deep link given as
 * -Dstart.uri, against the stand-in server; follows the activities the app starts, and writes a
 * screenshot and the texts on the screen to target/start/.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = StubServer.start()
        try {
            val top = launch(System.getProperty("start.uri")?.takeIf { it.isNotBlank() })
            val out = File("target/start").apply { mkdirs() }
            val root = top.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            File(out, "screen.txt").writeText(top.javaClass.name + "\n" + visibleTexts(root).joinToString("\n") + "\n")
            println(File(out, "screen.txt").readText())
        } finally {
            server.stop()
        }
    }

    companion object {
        /** Starts the launcher (or the deep link's) activity and each activity it hands on to; returns the last. */
        fun launch(uri: String?): Activity {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // The device's id, which Robolectric leaves empty.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
            var intent: Intent? = if (uri == null) app.packageManager.getLaunchIntentForPackage(app.packageName)
                else Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName)
            var activity: Activity? = null
            var hops = 0
            while (intent != null && hops++ < 5) {
                val name = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: break
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
                intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
            }
            return activity!!
        }

        fun visibleTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
