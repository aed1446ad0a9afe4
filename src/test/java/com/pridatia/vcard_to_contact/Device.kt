package com.pridatia.vcard_to_contact

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.Button
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/** Gives MainActivity the answers that the device and the user give: permissions, chooser, crop. */
object Device {
    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

    fun menu(activity: Activity): Menu = activity.findViewById<Toolbar>(android.support.v7.appcompat.R.id.action_bar).menu

    fun click(activity: Activity, text: String) {
        fun find(view: View): Button? = when {
            view is Button && view.text == text -> view
            view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(activity.window.decorView)!!.performClick()
        idle()
    }

    /** Answers the last permission request the way the user does: all granted, or all refused. */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        val asked = shadowOf(activity).peekNextStartedActivityForResult()
        if (asked?.intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS") shadowOf(activity).nextStartedActivityForResult
        if (grant) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { result })
        idle()
    }

    /** Answers the image chooser with a picture, as the gallery does. */
    fun pick(activity: Activity, picture: File) {
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()
    }

    /** Runs the crop screen that the app started and hands its answer back. */
    fun crop(activity: Activity) {
        val started = shadowOf(activity).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(CropImageActivity::class.java, started.intent).create().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    /** Waits for the reading that runs in the background, then delivers its result. */
    fun finishReading() {
        val done = FutureTask<Unit> {}
        AsyncTask.SERIAL_EXECUTOR.execute(done)
        done.get(2, TimeUnit.MINUTES)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** The whole way from the button to the entries, as on the device. */
    fun readCard(activity: MainActivity, picture: File) {
        click(activity, "Choose card")
        if (shadowOf(activity).lastRequestedPermission != null) answerPermissions(activity, true)
        pick(activity, picture)
        crop(activity)
        finishReading()
    }
}
