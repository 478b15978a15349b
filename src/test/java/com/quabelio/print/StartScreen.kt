package com.quabelio.print

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import com.quabelio.print.ui.bluetoothnet.NetConfigActivity
import com.quabelio.print.ui.bluetoothnet.SelectEthernetTypeActivity
import com.quabelio.print.ui.printfile.MoreImagePrintActivity
import com.quabelio.print.ui.printfile.PrintSettingsActivity
import com.quabelio.print.ui.setting.SettingsActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The start: Android's part, on Robolectric. Opens the screen that -Dscreen names with the intent its
 * caller gives (-Dargs, comma-separated) and saves a PNG of it as target/start-<screen>.png.
 * Not part of the test run; README gives the command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    @Test
    fun start() {
        val screen = System.getProperty("screen", "settings")
        val args = System.getProperty("args", "").split(',').filter { it.isNotBlank() }
        val context = RuntimeEnvironment.getApplication()
        val intent = when (screen) {
            // a file shared to the print screen: args = path, MIME type
            "print" -> Intent(Intent.ACTION_SEND).setClass(context, PrintSettingsActivity::class.java)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(args[0]).absoluteFile))
                .setType(args.getOrElse(1) { "application/pdf" })
            // image files for the several-images screen: args = paths
            "images" -> Intent(context, MoreImagePrintActivity::class.java).setType("image/*")
                .putParcelableArrayListExtra("uriList", ArrayList(args.map { Uri.fromFile(File(it).absoluteFile) }))
                .putStringArrayListExtra("pathList", ArrayList(args.map { File(it).absolutePath }))
            "settings" -> Intent(context, SettingsActivity::class.java)
            // the printer's Bluetooth address: args = address
            "netconfig" -> Intent(context, NetConfigActivity::class.java).putExtra("address", args[0])
            "ethernet" -> Intent(context, SelectEthernetTypeActivity::class.java).putExtra("address", args[0])
            else -> throw IllegalArgumentException("unknown screen $screen")
        }
        val activity: Activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get()
        // let the screen's background loading finish
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start-$screen.png").absoluteFile
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${out.path}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<Activity>
}
