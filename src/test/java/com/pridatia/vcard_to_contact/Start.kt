package com.pridatia.vcard_to_contact

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start, not part of the test run: MainActivity under Robolectric, its host here, reads the
 * card picture named by -Dcard as on a device, prints the entries and saves the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h720dp")
class Start {
    @Test
    fun run() {
        val activity = Device.start()
        Device.readCard(activity, File(System.getProperty("card")))
        println(activity.getLayoutData())
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The screen: target/screen.png")
    }
}
