package com.pridatia.vcard_to_contact

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class MainActivity {

    inner class CancelExtractingListener(private val extracting: ImageExtracting) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            NoticeStatus(getString(R.string.notice))
            imageExtracting.cancel(true)
            extracting.cancel = false
            // Throws if no progress dialog is set when this runs.
            progressDialog!!.dismiss()
        }
    }

    class DeleteView{
        object CancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
                dialog.cancel()
            }
        }
    }

    inner class SaveAsTxtShowListener(private val alertDialog: AlertDialog, private val extStore: File, private val fileName: EditText, private val showResult: String) : DialogInterface.OnShowListener {

        inner class SaveListener : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!extStore.exists())
                    extStore.mkdirs()

                val path = extStore.absolutePath + "/" + fileName.text.toString() + ".txt"
                val myFile = File(path)
                if (TextUtils.isEmpty(fileName.text.toString()))
                    fileName.error = "Write file name"
                else if (!myFile.exists()) {
                    try {
                        myFile.createNewFile()
                        val fOut = FileOutputStream(myFile)
                        val myOutWriter = OutputStreamWriter(fOut)
                        myOutWriter.append(showResult)

                        // Closing the writer first flushes its buffered text into the stream
                        // before the stream is closed.
                        myOutWriter.close()

                        fOut.close()
                        Something_went_wrong("Saved")
                    } catch (e: Exception) {
                        createNetErrorDialog()
                    }
                    // Dismisses after both a successful write and a failed one, but not when the
                    // name was empty or taken.
                    alertDialog.dismiss()
                } else Something_went_wrong("file name already there")
            }
        }

        override fun onShow(dialog: DialogInterface?) {
            // Setting the listener on the button after the dialog is shown replaces the default
            // handler, so a positive click no longer closes the dialog on its own and the name
            // error can stay visible.
            val b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            b.setOnClickListener(SaveListener())
        }
    }

    inner class ShowRawDataListener(private val alertDialog: AlertDialog, private val showResultRawData: EditText) : DialogInterface.OnShowListener {

        inner class SaveListener : View.OnClickListener {
            override fun onClick(view: View?) {
                Save_as_txt(showResultRawData.text.toString())
            }
        }

        inner class ShareListener : View.OnClickListener {
            override fun onClick(view: View?) {
                ShareTo(showResultRawData.text.toString())
            }
        }

        inner class DismissListener : View.OnClickListener {
            override fun onClick(view: View?) {
                alertDialog.dismiss()
            }
        }

        /**
         * These buttons no longer close the dialog by default, so only the neutral button closes
         * it, through an explicit dismiss.
         */
        override fun onShow(dialog: DialogInterface?) {
            val save = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            save.setOnClickListener(SaveListener())

            val share = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            share.setOnClickListener(ShareListener())

            val cancel = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            cancel.setOnClickListener(DismissListener())
        }
    }

    object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }

}
