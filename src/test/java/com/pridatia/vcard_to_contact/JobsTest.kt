/*
 * Drives MainActivity through each user task, one test per task. Device stands in for the
 * permission answers, the picture chooser and the crop screen, and Cards supplies the pictures.
 * The checks read what Robolectric records: the latest toast and dialog, the last permission
 * request, and the activities started or started for a result. After every simulated press or menu
 * action the main looper is idled, so posted work runs before the assertions.
 */
package com.pridatia.vcard_to_contact

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** One test a job of ../shared/JOBS.md, each from its start in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * JUnit builds a new JobsTest for each test method, so every test starts on its own freshly
     * set-up MainActivity, with the main looper already idled.
     */
    private val activity = Device.start()
    /**
     * The notice that readTheCard expects once a picture yields no text; it differs from the
     * R.string.notice text shown at start.
     */
    private val notice = "Sorry, we could not find any text in your image."

    /**
     * Both helpers return only the latest toast or alert dialog, so each check must directly
     * follow the action that raised it, before anything else shows one.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Clicks a dialog button and idles the main looper, so the button's handler and anything it
     * posts, such as a toast or a new dialog, have run before the next assertion.
     */
    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        Device.idle()
    }
    /**
     * Grants the camera permission and both storage permissions up front, so the flows under test
     * go straight on instead of stopping at a permission request.
     */
    private fun grantAll() = shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Triggers a toolbar menu item by id, as a tap would, then idles the looper.
     */
    private fun menuAction(id: Int) {
        Device.menu(activity).performIdentifierAction(id, 0)
        Device.idle()
    }
    /**
     * Shared start for shareTheRawText and saveTheRawText: with storage granted and one entry of
     * type 1, the raw-data action opens the dialog whose EditText holds NAME -: Anna Berg.
     */
    private fun rawTextDialog(): AlertDialog {
        grantAll()
        activity.createDynamicLayout("Anna Berg", 1)
        menuAction(R.id.action_raw_data)
        return dialog()
    }

    @Test
    fun openTheApp() {
        // On start the default notice is showing and a placeholder image is set.
        assertEquals(View.VISIBLE, activity.notice.visibility)
        assertEquals(activity.getString(R.string.notice), activity.notice.text)
        assertTrue(activity.ImageView.drawable != null)
        val menu = Device.menu(activity)
        // The first two menu items stay hidden while there are no entries; Share app is visible.
        assertFalse(menu.getItem(0).isVisible || menu.getItem(1).isVisible)
        assertEquals("Share app", menu.getItem(2).title)
        assertTrue(menu.getItem(2).isVisible)
    }

    @Test
    fun chooseACardPicture() {
        Device.click(activity, "Choose card")
        // The first press asks for storage and camera together, in this order.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Refusing both brings up the explanation dialog, whose negative button gives up with a
        // toast.
        Device.answerPermissions(activity, false)
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Permission necessary", shadowOf(refused).title)
        press(refused, DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Cancelling, required permissions are not granted", toast())
        Device.click(activity, "Choose card")
        Device.answerPermissions(activity, false)
        // Kept so the check below can show that the positive button asks again with a new request
        // instead of leaving the refused one standing.
        val refusedRequest = shadowOf(activity).lastRequestedPermission
        press(dialog(), DialogInterface.BUTTON_POSITIVE)
        assertNotSame(refusedRequest, shadowOf(activity).lastRequestedPermission)
        Device.answerPermissions(activity, true)
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
    }

    @Test
    fun cropThePicture() {
        // With everything granted, a file that holds text and no picture reaches the crop screen,
        // whose decode fails, so the app reports Cropping failed.
        grantAll()
        Device.click(activity, "Choose card")
        Device.pick(activity, File.createTempFile("not", ".png").apply { writeText("no picture") })
        assertEquals(CropImageActivity::class.java.name, shadowOf(activity).peekNextStartedActivityForResult().intent.component!!.className)
        Device.crop(activity)
        assertTrue(toast().contains("Cropping failed"))

        // Withdrawing the READ_EXTERNAL_STORAGE that grantAll gave, and placing a real picture
        // under external storage, makes CropImage.isReadExternalStoragePermissionsRequired true
        // for this file URI.
        shadowOf(activity.application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val shared = File(Environment.getExternalStorageDirectory(), "card.png").apply { Cards.blank.copyTo(this) }
        Device.click(activity, "Choose card")
        Device.pick(activity, shared)
        // So picking asks for read access first, and the next activity started for a result has no
        // component, which shows the crop screen has not been started yet.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertNull(shadowOf(activity).peekNextStartedActivityForResult().intent.component)
        // Granting read access starts the crop screen on the picked file's URI.
        Device.answerPermissions(activity, true)
        assertEquals(Uri.fromFile(shared), shadowOf(activity).peekNextStartedActivityForResult().intent.data)
    }

    @Test
    fun readTheCard() {
        // Runs the whole flow, background reading included, on the drawn card.
        Device.readCard(activity, Cards.card)
        // The image view shows the same bitmap that the activity keeps for reading.
        assertEquals((activity.ImageView.drawable as BitmapDrawable).bitmap, activity.bitmap)
        // The entries follow the stage order, not the printed order: the company line drawn second
        // is listed after the URL, the phone loses its spaces, brackets and dash, and NORTHWIND is
        // added as a second company taken from the web address.
        assertEquals("NAME -: Maria Lopez\nPHONE -: +15550102000\nEMAIL -: maria.lopez@northwind.com\n" +
                "URL -: www.northwind.com\nCOMPANY -: NORTHWIND TRADERS\nCOMPANY -: NORTHWIND\n" +
                "ADDRESS -: 12 Harbor Street, Springfield", activity.getLayoutData())
        assertEquals(View.GONE, activity.notice.visibility)
        assertTrue(Device.menu(activity).getItem(0).isVisible && Device.menu(activity).getItem(1).isVisible)

        // A blank picture clears the previous entries and shows the not-found notice.
        Device.readCard(activity, Cards.blank)
        assertEquals(0, activity.OCRTextContainer.childCount)
        assertEquals(notice, activity.notice.text)
        assertEquals(View.VISIBLE, activity.notice.visibility)
    }

    @Test
    fun cancelTheReading() {
        grantAll()
        Device.click(activity, "Choose card")
        Device.pick(activity, Cards.card)
        Device.crop(activity)
        // After cropping, the reading runs in the background behind a progress dialog, and the
        // dialog's positive button cancels it.
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        press(progress, DialogInterface.BUTTON_POSITIVE)
        // Waits for the cancelled reading to end before checking that it added no entries and left
        // the notice showing.
        Device.finishReading()
        assertFalse(progress.isShowing)
        assertEquals(0, activity.OCRTextContainer.childCount)
        assertEquals(View.VISIBLE, activity.notice.visibility)
    }

    @Test
    fun viewThePicture() {
        // With no storage permission and no bitmap, a tap on the image asks for storage access.
        activity.findViewById<View>(R.id.ImageView).performClick()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Once the activity holds a bitmap, the same tap shows it in a dialog whose custom view
        // starts with an ImageView.
        activity.bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        activity.findViewById<View>(R.id.ImageView).performClick()
        val shown = ShadowDialog.getLatestDialog()
        assertTrue(shown.isShowing)
        assertTrue(shown.findViewById<android.view.ViewGroup>(android.R.id.custom).getChildAt(0) is ImageView)
    }

    @Test
    fun addAnEntryByHand() {
        // Adding by hand makes one entry of kind SELECT with the text Enter.... Like a reading, it
        // hides the notice and shows the first two menu items.
        Device.click(activity, "Add field")
        assertEquals("SELECT -: Enter...", activity.getLayoutData())
        assertEquals(View.GONE, activity.notice.visibility)
        assertTrue(Device.menu(activity).getItem(0).isVisible && Device.menu(activity).getItem(1).isVisible)
    }

    @Test
    fun removeAnEntry() {
        // Type 1 makes one NAME entry. Its remove button asks for confirmation, and the row is
        // removed only on the positive answer.
        activity.createDynamicLayout("Anna Berg", 1)
        val remove = activity.OCRTextContainer.getChildAt(0).findViewById<View>(R.id.remove)
        remove.performClick()
        assertEquals("Do you really want to Delete it ?", shadowOf(dialog()).message)
        press(dialog(), DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, activity.OCRTextContainer.childCount)
        remove.performClick()
        press(dialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, activity.OCRTextContainer.childCount)
        // With the last entry gone, the activity returns to its start state: menu items hidden and
        // the default notice showing.
        assertFalse(Device.menu(activity).getItem(0).isVisible || Device.menu(activity).getItem(1).isVisible)
        assertEquals(View.VISIBLE, activity.notice.visibility)
        assertEquals(activity.getString(R.string.notice), activity.notice.text)
    }

    @Test
    fun addToContacts() {
        // The type numbers map to fields as the extras below show: 1 name, 2 phone, 3 email, 4
        // company, 5 title, 6 address, 7 web address, 0 SELECT.
        for ((text, type) in listOf("Anna" to 1, "Berg" to 1, "111 222 3333" to 2, "444 555 6666" to 2, "777 888 9999" to 2,
                "a@b.se" to 3, "ACME" to 4, "“Buyer”" to 5, "5 Main Road" to 6, "www.acme.se" to 7, "Open daily" to 0))
            activity.createDynamicLayout(text, type)
        // No activity resolves the contacts insert intent yet, so the action ends in a toast.
        menuAction(R.id.action_create)
        assertEquals("Unable to start Intent service", toast())

        // Registering a handler for the insert intent with the raw contact type lets the second
        // try start it.
        val insert = Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)
        shadowOf(activity.packageManager).addResolveInfoForIntent(insert, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "contacts"; name = "Insert" }
        })
        menuAction(R.id.action_create)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(ContactsContract.Intents.Insert.ACTION, sent.action)
        // The two name entries are joined into " Anna Berg", and the email, company, title,
        // address, web address and SELECT text also carry a leading space. The first two phones go
        // to PHONE and SECONDARY_PHONE unchanged, the web address goes under data1 and the SELECT
        // text under data. The third phone is not among the keys checked.
        val extras = mapOf(ContactsContract.Intents.Insert.NAME to " Anna Berg", ContactsContract.Intents.Insert.PHONE to "111 222 3333",
                ContactsContract.Intents.Insert.SECONDARY_PHONE to "444 555 6666", ContactsContract.Intents.Insert.EMAIL to " a@b.se",
                ContactsContract.Intents.Insert.COMPANY to " ACME", ContactsContract.Intents.Insert.JOB_TITLE to " “Buyer”",
                ContactsContract.Intents.Insert.POSTAL to " 5 Main Road", "data1" to " www.acme.se", "data" to " Open daily")
        assertEquals(extras, extras.mapValues { sent.getStringExtra(it.key) })
    }

    @Test
    fun seeTheRawText() {
        // Without storage permission, the raw-data action asks for WRITE_EXTERNAL_STORAGE.
        activity.createDynamicLayout("Anna Berg", 1)
        menuAction(R.id.action_raw_data)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // With permission granted but no entries, the action refuses with a toast.
        activity.OCRTextContainer.removeAllViews()
        grantAll()
        menuAction(R.id.action_raw_data)
        assertEquals("Extract images or Enter valid data ! ", toast())

        activity.createDynamicLayout("Anna Berg", 1)
        activity.createDynamicLayout("5 Main Road", 6)
        // The dialog lists the entries as KIND -: text lines. Once showResult holds text, the
        // dialog shows that instead, and its neutral button closes it.
        menuAction(R.id.action_raw_data)
        assertEquals("NAME -: Anna Berg\nADDRESS -: 5 Main Road", (shadowOf(dialog()).view as EditText).text.toString())
        activity.showResult = "Anna Berg\nACME"
        menuAction(R.id.action_raw_data)
        assertEquals("Anna Berg\nACME", (shadowOf(dialog()).view as EditText).text.toString())
        press(dialog(), DialogInterface.BUTTON_NEUTRAL)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun shareTheRawText() {
        val raw = rawTextDialog()
        // The negative button shares the dialog's text through a chooser. The shared text begins
        // with the entry line and a blank line, and the raw dialog stays open.
        press(raw, DialogInterface.BUTTON_NEGATIVE)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("NAME -: Anna Berg\n\n"))
        assertTrue(raw.isShowing)
        (shadowOf(raw).view as EditText).setText("")
        // Sharing empty text gives an Error toast.
        press(raw, DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Error", toast())
    }

    @Test
    fun saveTheRawText() {
        val raw = rawTextDialog()
        // The positive button opens a file-name dialog over the raw one, which stays open.
        press(raw, DialogInterface.BUTTON_POSITIVE)
        val save = dialog()
        assertTrue(raw.isShowing && save.isShowing)
        val name = shadowOf(save).view as EditText
        // An empty name sets an error on the field and keeps the dialog open. A given name saves
        // the text as that name plus .txt, in a folder named after the app on external storage.
        press(save, DialogInterface.BUTTON_POSITIVE)
        assertEquals("Write file name", name.error)
        name.setText("anna")
        press(save, DialogInterface.BUTTON_POSITIVE)
        assertEquals("Saved", toast())
        assertFalse(save.isShowing)
        val folder = File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name))
        assertEquals("NAME -: Anna Berg", File(folder, "anna.txt").readText())

        // Saving under a name already used is refused with a toast.
        press(raw, DialogInterface.BUTTON_POSITIVE)
        (shadowOf(dialog()).view as EditText).setText("anna")
        press(dialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals("file name already there", toast())

        (shadowOf(raw).view as EditText).setText("")
        // Empty raw text is refused with a toast.
        press(raw, DialogInterface.BUTTON_POSITIVE)
        assertEquals("No data to Save", toast())

        // Putting a plain file where the app folder goes makes the save fail. That opens a dialog
        // whose positive button leads to this app's details in the system settings.
        folder.deleteRecursively()
        folder.writeText("a file where the folder should be")
        (shadowOf(raw).view as EditText).setText("text")
        press(raw, DialogInterface.BUTTON_POSITIVE)
        (shadowOf(dialog()).view as EditText).setText("anna")
        press(dialog(), DialogInterface.BUTTON_POSITIVE)
        val settings = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("storage or File not Exist!", shadowOf(settings).title)
        press(settings, DialogInterface.BUTTON_POSITIVE)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals("package:" + activity.packageName, opened.dataString)
    }

    @Test
    fun shareTheApp() {
        // Sharing the app sends recommendation text through a chooser.
        menuAction(R.id.action_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("I recommend you this application"))
    }

    @Test
    fun leaveTheApp() {
        // A first back press warns and does not finish; a second press right after finishes the
        // activity.
        activity.onBackPressed()
        assertEquals("Press once again to exit!", toast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
