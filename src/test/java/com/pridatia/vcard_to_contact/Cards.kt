/*
 * Draws card pictures for tests: each string becomes one line of black sans-serif text on a white
 * PNG in a temporary file that is deleted at JVM exit. The lazy properties draw on first use and
 * reuse that file for the rest of the run.
 */
package com.pridatia.vcard_to_contact

import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Card pictures for the tests, drawn once with the JDK's own graphics. */
object Cards {
    val card: File by lazy {
        draw("Maria Lopez", "NORTHWIND TRADERS", "+1 (555) 010-2000", "maria.lopez@northwind.com",
                "www.northwind.com", "12 Harbor Street, Springfield")
    }
    val blank: File by lazy { draw() }

    fun draw(vararg lines: String): File {
        // The height is 80 plus 60 per line, so baselines fall at 80, 140 and so on. With no
        // lines, as for blank, the result is a plain white 900 by 80 picture.
        val image = BufferedImage(900, 80 + 60 * lines.size, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.BLACK
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, 36)
        lines.forEachIndexed { i, line -> g.drawString(line, 40, 80 + 60 * i) }
        g.dispose()
        return File.createTempFile("card", ".png").also { ImageIO.write(image, "png", it); it.deleteOnExit() }
    }
}
