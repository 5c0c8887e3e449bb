package com.example.lhf.master.work

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * The README's start (not a test): runs the app under Robolectric from the manifest's launcher against the
 * stand-in server, waits out the splash, prints the main screen's view tree and, where native graphics load
 * (x86), writes it as target/start-screen.png.
 */
@RunWith(AppTestRunner::class)
open class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launcher: ${launch.component!!.className}")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        println("after the splash: ${next.component!!.className} (splash finishing: ${splash.isFinishing})")
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // Lets the first replies from the server arrive and show.
        val shown = System.currentTimeMillis() + 1000
        waitFor(3000) { System.currentTimeMillis() > shown }
        val root = main.window.decorView
        printTree(root, "")
        if (System.getProperty("app.start.png") == "true") {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(android.graphics.Canvas(bitmap))
            val file = File(System.getProperty("app.start.out", "target"), "start-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: $file")
        }
    }

    private fun printTree(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${v.javaClass.simpleName}$id$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) printTree(v.getChildAt(i), "$indent  ")
    }

    /** The same start with native graphics, so that the screen can be drawn to a PNG. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class WithPicture : StartApp()

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val nativeGraphics = System.getProperty("os.arch") in setOf("amd64", "x86_64")
            System.setProperty("app.start.png", nativeGraphics.toString())
            val result = JUnitCore.runClasses(if (nativeGraphics) WithPicture::class.java else StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
