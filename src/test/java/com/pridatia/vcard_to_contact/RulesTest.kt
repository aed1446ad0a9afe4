package com.pridatia.vcard_to_contact

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the reading rests on: the sorting stages, the text clean-up and the entries. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val activity = Device.start()

    private fun sorted(text: String): String {
        activity.validation(text)
        return activity.getLayoutData()
    }

    @Test
    fun eachStageTakesItsLinesInOrder() {
        assertEquals("NAME -: Anna Berg\nTITLE -: “Chief buyer”\nPHONE -: +46812345678\nEMAIL -: anna@acme.se\n" +
                "URL -: www.northwind.com\nCOMPANY -: ACME TRADING\nCOMPANY -: NORTHWIND\n" +
                "ADDRESS -: 5 Main Road, Lund\nSELECT -: Open daily",
                sorted("Anna Berg\n“Chief buyer”\n+46 8 123 456 78\nanna@acme.se\nwww.northwind.com\n" +
                        "ACME TRADING\n5 Main Road, Lund\nOpen daily"))
    }

    @Test
    fun linesThatFailAStageFallThroughToTheNext() {
        // Names: at most three words, one capital each, no special characters. Phones: ten digits.
        // Web addresses: lower case only. Companies: more than three capitals, none of the special
        // characters; from a web address, its second part, or its first when the second has one.
        assertEquals("URL -: www.blue-fin.com\nCOMPANY -: ANNA BERG\nCOMPANY -: WWW\n" +
                "SELECT -: Anna Maria Berg Lund\nSELECT -: anna berg\nSELECT -: Ann@ Berg\nSELECT -: Room 12 34 56 78\n" +
                "ADDRESS -: WWW.ACME.COM\nSELECT -: IBM",
                sorted("Anna Maria Berg Lund\nanna berg\nAnna BERG\nAnn@ Berg\nRoom 12 34 56 78\nWWW.ACME.COM\nIBM\nwww.blue-fin.com"))
    }

    @Test
    fun aWebAddressWithOneDotNamesNoCompany() {
        assertEquals("URL -: acme.com", sorted("acme.com"))
    }

    @Test
    fun textOfTwoCharactersOrFewerMakesNoEntry() {
        activity.createDynamicLayout("ab", 1)
        assertEquals(0, activity.OCRTextContainer.childCount)
        assertEquals(activity.StrNotice, activity.notice.text)
    }

    @Test
    fun readingDropsCharactersThatNoFieldUses() {
        Device.readCard(activity, Cards.draw("Anna Berg", "Sales & Support #2 {EU}"))
        assertEquals("Anna Berg\nSales  Support 2 EU\n", activity.showResult)
        assertEquals("NAME -: Anna Berg\nSELECT -: Sales  Support 2 EU", activity.getLayoutData())
    }

    @Test
    fun readingDropsTextWithAHundredSeparatorsAsNoise() {
        val separators = "(a) (b) (c) (d) (e) (f) (g) (h) (i) (j)"
        Device.readCard(activity, Cards.draw(*Array(6) { separators }))
        assertEquals("", activity.showResult)
        assertEquals(0, activity.OCRTextContainer.childCount)
        assertTrue(activity.notice.text == activity.StrNotice)
    }
}
