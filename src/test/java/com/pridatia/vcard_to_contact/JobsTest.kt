package com.pridatia.vcard_to_contact

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    @Test
    fun openTheApp() {
        val activity = Device.start()
        assertEquals(View.VISIBLE, activity.notice.visibility)
        val menu = Device.menu(activity)
        assertEquals(3, menu.size())
        assertFalse(menu.getItem(0).isVisible)
        assertFalse(menu.getItem(1).isVisible)
        assertTrue(menu.getItem(2).isVisible)
        assertEquals("Share app", menu.getItem(2).title)
    }

    @Test
    fun readTheCard() {
        val activity = Device.start()
        Device.readCard(activity, Cards.card)
        println("[" + activity.showResult + "]")
        println(activity.getLayoutData())
    }
}
