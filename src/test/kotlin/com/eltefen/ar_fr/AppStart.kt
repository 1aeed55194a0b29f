/*
 * Starts the app under Robolectric the way a user would, splash screen first and then the main
 * screen, and saves a PNG picture of the main screen.
 */
package com.eltefen.ar_fr

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command: the app in its host, Robolectric, as a user starts it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // An exception from the splash screen is printed and the run continues, so MainActivity is
        // still started.
        try {
            Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
            println("SplashScreenActivity started")
        } catch (e: RuntimeException) {
            println("SplashScreenActivity stopped: $e")
        }
        val intent = Intent().putExtra("showRandomWord", true)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // 100 rounds of looper idling with a 20 ms sleep give the background threads about 2 s to
        // post their results before the screen is drawn.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val view = main.window.decorView
        // The decor view has a real size after setup because the native graphics mode lays it out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target directory must already exist, or opening the stream throws
        // FileNotFoundException.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity started; its screen is in target/main-screen.png")
    }
}
