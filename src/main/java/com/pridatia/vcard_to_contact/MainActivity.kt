/*
 * Turns a photo of printed contact details into an editable list of labelled fields and then into
 * a new contact. The user picks and crops an image; an ImageExtracting task runs Tesseract OCR on
 * the cropped bitmap and cleans the text. validation then starts a fixed chain: NameFind,
 * checkJobTitle, numberFind, EmailFind, UrlFind, CompanyNameFind and AddressFind. Each step adds
 * rows to OCRTextContainer through createDynamicLayout and passes the text, with its matches
 * removed, to the next step. The rows are the shared state that the contact intent, raw-text
 * dialog, menu visibility and notice are all read from. MenuStatus dereferences menu with !!, so
 * it relies on onCreateOptionsMenu having run first.
 */
package com.pridatia.vcard_to_contact

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.ContactsContract
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.googlecode.tesseract.android.TessBaseAPI
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Single screen of the app; the activity itself is the host for the OCR task, the classification
 * chain, the editable rows and all the dialogs, and its nested listener classes reach back into
 * its fields.
 */
class MainActivity : AppCompatActivity() {
    lateinit var ImageView: CircleImageView
    lateinit var OCRTextContainer: LinearLayout
    lateinit var imageExtracting: ImageExtracting
    internal lateinit var intent: Intent
    /**
     * Created anew in each ImageExtracting.onPreExecute and released by end() in doInBackground,
     * so one engine serves exactly one recognition.
     */
    private var tessBaseAPI: TessBaseAPI? = null
    /**
     * Cropped image read back from the ImageView; checkBitMap gates both OCR and view_Image on it
     * being non-null.
     */
    var bitmap: Bitmap? = null
    /**
     * Set only by onCreateOptionsMenu; MenuStatus uses its items at index 0 and 1.
     */
    private var menu: Menu? = null
    lateinit var notice: TextView
    /**
     * Spinner labels; the index passed to createDynamicLayout selects one of them: 0 SELECT, 1
     * NAME, 2 PHONE, 3 EMAIL, 4 COMPANY, 5 TITLE, 6 ADDRESS, 7 URL. Add_Data_In_Contacts_List
     * compares the selected strings against these exact words, so renaming one changes which
     * contact field a row fills.
     */
    var Parameter =arrayOf<String>("SELECT","NAME","PHONE","EMAIL","COMPANY","TITLE","ADDRESS","URL")
    private var progressDialog: ProgressDialog? = null
    lateinit var getAppName:String
    private var mCropImageUri: Uri? = null
    /**
     * Set in onPreExecute to the app files directory plus "/tesseract/"; checkFile, copyFiles and
     * TessBaseAPI.init all build their paths from it.
     */
    var datapath = ""
    var language = "eng"
    /**
     * Shown by NoticeStatus whenever extraction ends with no rows in the container.
     */
    var StrNotice = "Sorry, we could not find any text in your image."
    /**
     * Cleaned OCR text written by doInBackground; an empty value means the last image gave nothing
     * usable, and the raw-data menu action then falls back to getLayoutData.
     */
    var showResult: String? = ""

    /**
     * Scratch buffer that getLayoutData resets and rebuilds on every call.
     */
    var  str: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // One ProgressDialog is kept for the activity's lifetime and reused by every extraction
        // run.
        progressDialog = ProgressDialog(this)
        getAppName=getString(R.string.app_name)
        ImageView = findViewById(R.id.ImageView)
        notice = findViewById(R.id.notice)
        OCRTextContainer = findViewById(R.id.OCRTextContainer)
        imageExtracting = ImageExtracting()
    }

    /*  on back pressed double-tap exits an application */
    override fun onBackPressed() {
        // Exits only when the previous press was less than TIME_DELAY (2000 ms) ago. Example: a
        // press at 10000 ms then one at 11500 ms gives 12000 > 11500, so the second press exits; a
        // press at 13000 ms instead would only show the toast.
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            super.onBackPressed()
        } else {
            Something_went_wrong("Press once again to exit!")
        }
        // Updated on every press, so the next press is always measured from the latest one.
        back_pressed = System.currentTimeMillis()
    }

    /*  Choose Image from Camera or galery */
    fun Choose_Image_Camera(view: View) {
        // Storage and camera must both be granted before the picker opens; otherwise the request
        // goes out with PERMISSION_REQUEST_CODE and onRequestPermissionsResult opens the picker if
        // both come back granted.
        if (checkPermission()) {
            CropImage.startPickImageActivity(this)
        } else {
            requestPermission()
        }
    }

    /*  Request for permission */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), PERMISSION_REQUEST_CODE)
    }

    /*  Check for permission if exists already */
    private fun checkPermission(): Boolean {
        // Both checks use the application context; the result is true only when the two
        // permissions are granted together.
        val result = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val result1 = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA)
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
    }

    /*  Handles the picked image and the cropped result */
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("getIntent", data.toString())
        // The chooser result may point at a file that needs read access; in that case the URI is
        // parked in mCropImageUri and cropping resumes from onRequestPermissionsResult after the
        // grant.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            val imageUri = CropImage.getPickImageResultUri(this, data)
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mCropImageUri = imageUri
                requestPermissions(arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA), 0)
            } else {
                startCropImageActivity(imageUri)
            }
        }
        // Cropper result: on success the cropped image becomes the OCR source, on the cropper's
        // error code a toast reports the error.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                //Image Result & Start OCR

                val circleImageView = findViewById<android.widget.ImageView>(R.id.ImageView)
                // The cropped image is shown first and then read back from the same view as a
                // BitmapDrawable, so bitmap always holds what the user sees; the cast expects
                // setImageURI to have produced a BitmapDrawable.
                circleImageView.setImageURI(result.uri)

                /*   Get (bitmap) OCR Source   */
                val bitmapDrawable = ImageView.drawable as BitmapDrawable
                bitmap = bitmapDrawable.bitmap
                /*  Call Read Image method to recognize text in image */
                if (checkBitMap()) {
                    // A fresh ImageExtracting runs here: onPreExecute on the UI thread, OCR in
                    // doInBackground, then onPostExecute hands the text to validation.
                    ImageExtracting().execute("")
                } else {
                    Something_went_wrong("")
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Something_went_wrong("\"Cropping failed: " + result.error)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        /*  started cropping activity for pre-acquired image saved on the device and updates the CropImageView with the image
         */
        if (mCropImageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           startCropImageActivity(mCropImageUri!!)
        } else if (requestCode == PERMISSION_REQUEST_CODE && grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            CropImage.startPickImageActivity(this)
        } else {
            permissionAlert()
        }
    }

    /*  to request permission  */
    fun permissionAlert() {
        // Not cancelable, so the user must choose: Yes asks for the permissions again, No shows a
        // toast and closes the dialog.
        val builder1 = AlertDialog.Builder(this)
                .setMessage("Need permission to read text.")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, which -> requestPermission() }
                .setNegativeButton("No") { dialog, which ->
                    Something_went_wrong("Cancelling, required permissions are not granted")
                    dialog.cancel()
                }
        val alert = builder1.create()
        alert.setTitle("Permission necessary")
        alert.show()
    }



    /*  Start crop image activity for the given image. */
    private fun startCropImageActivity(imageUri: Uri) {
        // Opens the cropper with guidelines and multi-touch; its result comes back to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this)
    }
    // Sorts the recognized text into contact fields, one kind after another
    fun validation(strValidate: String){
        NameFind(strValidate)
    }
    /**
     * A line is taken as a name when it has at most three words, contains no special character,
     * and has fewer capitals than lower-case letters, with exactly one capital per word. Example:
     * "John Smith" has 2 words, 2 capitals and 7 lower-case letters, so it becomes a NAME row;
     * "JOHN SMITH" has more capitals than lower-case letters and is left for later steps.
     */
    fun NameFind(strValidate:String){
        var strValidate= strValidate
        var lines= strValidate.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var words:Array<String>;

        for(names in lines){
            var upperCase = 0;
            var lowerCase=0;
            // Lines with more than three words or with special characters keep both counters at 0,
            // and 0 < 0 is false, so they are never taken as names.
            words =names.split("\\s".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if(words.size<=3){
                if(!specialCharacter(names)){
                    for (i in 0 until names.length) {
                        if(names[i].isLowerCase()){
                            lowerCase++
                        }else if(names[i].isUpperCase()){
                            upperCase++
                        }
                    }
                }
            }
          if(upperCase<lowerCase && upperCase==words.size){
              createDynamicLayout(names,1)
              // The matched line itself is compiled into the regex, wrapped in \w* so adjoining
              // word characters go too; the trimmed remainder is what later steps see.
              strValidate=strValidate.replace(("\\w*"+names+"\\w*").toRegex(),"").trim { it <= ' ' }
          }
        }
        // Each step ends by calling the next one with the reduced text, so the order of the chain
        // decides which kind wins when a line could fit two.
        checkJobTitle(strValidate);
    }

    /**
     * A line containing a curly opening or closing quote character is taken as a job title; split
     * size minus one counts the quote characters in the line.
     */
    fun checkJobTitle(strValidate: String){
        var strValidate= strValidate
        var lines=strValidate.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for(strJob in lines){
            // Example: a line with one opening quote splits into two pieces, so the count is 1 and
            // the line becomes a TITLE row.
            var specialCharCount = strJob.split("\u201c".toRegex()).toTypedArray().size - 1
            var specialCharCount1=strJob.split("\u201d".toRegex()).toTypedArray().size-1
            if (specialCharCount > 0||specialCharCount1 > 0) {
                strValidate=strValidate.replace(("\\w*"+strJob+"\\w*").toRegex(),"").trim { it <= ' ' }
                createDynamicLayout(strJob,5)
            }
        }
        numberFind(strValidate);
    }

    /**
     * Looks for phone numbers line by line and passes the remainder to EmailFind.
     */
    fun numberFind(strValidate:String){
        var strValidate= strValidate
        var lines= strValidate.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var matcherNumber: Matcher

        for(number in lines){
            // The class takes digits, the characters from '+' to '.' (which include ',' and '-'),
            // parentheses and whitespace, in runs of at least 10. Example: "Tel: +1 (555)
            // 123-4567" matches " +1 (555) 123-4567"; stripping everything but digits and '+'
            // gives "+15551234567", 12 characters, so a PHONE row is added.
            matcherNumber = Pattern.compile("[\\d+-.()\\s]{10,}").matcher(number)
            while (matcherNumber.find()) {
                val strNumVal = matcherNumber.group().replace("[^\\d+]".toRegex(), "")
                // The stripped value must still have 10 or more characters, which rejects runs
                // that were mostly spaces or punctuation.
                if (strNumVal.length >= 10) {
                    createDynamicLayout( matcherNumber.group().replace("[^\\d+]".toRegex(), ""),2)
                    val str=matcherNumber.group().replace("\\+".toRegex(),"")
                    // The '+' is removed before the match is used as a regex, since in a pattern
                    // it acts as a quantifier.
                    strValidate=strValidate.replace(("\\w*"+str+"\\w*").toRegex(),"").trim { it <= ' ' }
                }
            }
        }
        EmailFind(strValidate);
    }

    /**
     * Each Patterns.EMAIL_ADDRESS match in a line becomes an EMAIL row and is removed before the
     * text goes on to UrlFind.
     */
    fun EmailFind(strValidate:String){
        var strValidate= strValidate
        var lines= strValidate.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var matcherEmail: Matcher

        for(email in lines){
            matcherEmail = Patterns.EMAIL_ADDRESS.matcher(email)

            while(matcherEmail.find()) {
                createDynamicLayout(matcherEmail.group(), 3)
                strValidate=strValidate.replace(("\\w*"+matcherEmail.group()+"\\w*").toRegex(),"").trim { it <= ' ' }
            }
        }
      UrlFind(strValidate);
    }

    /**
     * Unlike the other steps this one splits on single spaces, so a token may still contain line
     * breaks; tokens with '@' are skipped, which keeps e-mail addresses from being read as web
     * addresses.
     */
    fun UrlFind(strValidate:String){
        var strValidate= strValidate
        var words= strValidate.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var matcherUrl: Matcher
        var webAddress :String= ""
        for(url in words){
            if(!url.contains("@")){
                matcherUrl = Patterns.WEB_URL.matcher(url)
                while(matcherUrl.find()) {
                    // only lower-case matches are taken as web addresses
                    if(matcherUrl.group()==matcherUrl.group().lowercase(Locale.getDefault())){
                    createDynamicLayout(matcherUrl.group(), 7)
                        // The last accepted web address is kept; CompanyNameFind derives a
                        // company from it.
                        webAddress=matcherUrl.group()
                    strValidate=strValidate.replace(("\\w*"+matcherUrl.group()+"\\w*").toRegex(),"").trim { it <= ' ' }
                }
            }
            }
        }

        // webAddress is empty when no lower-case web address was found, and CompanyNameFind then
        // skips the URL-based company.
        CompanyNameFind(webAddress,strValidate);
    }

    /**
     * A line without special characters whose capitals outnumber its lower-case letters and number
     * more than three becomes an upper-cased COMPANY row. Example: "ACME LTD" has 7 capitals and 0
     * lower-case letters, so it is taken, while "ABC" with 3 capitals is not.
     */
    fun CompanyNameFind(webAddress:String,strValidate:String){
        var strValidate= strValidate
        var lines=strValidate.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        for(names in lines){
            if(!specialCharacter(names)){
                var upperCase=0;
                var lowerCase = 0;
                for (i in 0 until names.length) {
                    if (names[i].isLowerCase()) {
                        lowerCase++
                    } else if(names[i].isUpperCase()) {
                        upperCase++
                    }
                }
                if (upperCase > lowerCase&& upperCase>3) {
                        createDynamicLayout(names.uppercase(Locale.getDefault()), 4)
                            strValidate=strValidate.replace(("\\w*"+names+"\\w*").toRegex(),"").trim { it <= ' ' }
                }
            }
        }

        // a web address with at least two dots gives the company name
        if (webAddress.isNotEmpty()) {
            // The second label is preferred when it is purely alphanumeric, otherwise the first.
            // Example: "x.y.z" splits into ["x", "y", "z"] and gives "Y"; "x.my-co.z" has a '-' in
            // its second label and gives "X". This adds a company row even when a company line was
            // already found above.
            if(webAddress.indexOf('.',webAddress.indexOf('.') + 1) != -1){
            val splitUrl = webAddress.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val finalCharRegex="[^A-Za-z0-9]"
            var specialCharCount = splitUrl[1].split(finalCharRegex.toRegex()).toTypedArray().size - 1
            if(specialCharCount==0){
                createDynamicLayout(splitUrl[1].uppercase(Locale.getDefault()),4)
            }else{
                specialCharCount = splitUrl[0].split(finalCharRegex.toRegex()).toTypedArray().size - 1
                if(specialCharCount==0){
                    createDynamicLayout(splitUrl[0].uppercase(Locale.getDefault()),4)

                    }
                }
            }
        }
        // AddressFind is the last step and receives whatever text the earlier steps did not claim.
        AddressFind(strValidate);
    }

    /**
     * A remaining line that contains '.', ',' or '-' becomes an ADDRESS row. Any other line
     * becomes a SELECT row that the user must label, because the split count of matches can never
     * exceed the line's length.
     */
    fun AddressFind(strValidate :String){
        var strValidate= strValidate
        var lines=strValidate.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var specialCharCount:Int
        for(address in lines){
            val AddressMatcher = Pattern.compile("[.,-]").matcher(address)
            if (AddressMatcher.find()) {
                createDynamicLayout(address,6)
                strValidate=strValidate.replace(("\\w*"+address+"\\w*").toRegex(),"").trim { it <= ' ' }
            }else if (!AddressMatcher.find()) {
                 val CHAR_REGEX = "[!#\$%^&@,-.*()[\\\\]|;'/{}\\\\\\\\:\\\"<>?]"
                 specialCharCount = address.split(CHAR_REGEX.toRegex()).toTypedArray().size - 1
                if(specialCharCount<=address.length){
                    createDynamicLayout(address,0)
                }
            }
        }
    }

    /**
     * Returns true when the line contains at least one character from the class; split size minus
     * one is the number of matches, so an empty string gives one piece and false.
     */
    fun specialCharacter(s: String): Boolean {
        val finalCharRegex = "[!#\$%^&@,-.*()[\\\\]|;'/{}\\\\\\\\:\\\"<>?]"
        val specialCharCount = s.split(finalCharRegex.toRegex()).toTypedArray().size - 1
        return specialCharCount > 0
    }

    /*  Add an empty entry to the extracted information   */
    fun Add_Layout(Add_Layout: View) {
        // Adds a SELECT row with placeholder text that the user can overwrite; the placeholder is
        // longer than two characters, so createDynamicLayout always accepts it.
        createDynamicLayout("Enter...",0)

    }



    /*  Create dynamic layout   */
    fun createDynamicLayout(s: String, i: Int) {
        // Values of two characters or fewer are dropped and only the notice is refreshed; for
        // example "AB" adds no row. Each accepted value gets a row with its spinner preset to
        // index i, the text with the cursor at its end, and a remove button that asks for
        // confirmation.
        if (s.length>2&&s.isNotEmpty()) {
            val inflater = baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val addView = inflater.inflate(R.layout.display_layout, null)
            val spinner: Spinner = addView.findViewById(R.id.spinner_id)
            val edittext = addView.findViewById<EditText>(R.id.edittext)
            val spinnerArrayAdapter = ArrayAdapter<String>(this, R.layout.custom_textview_to_spinner, Parameter)
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = spinnerArrayAdapter
            spinner.setSelection(i)
            edittext.setText(s)
            edittext.setSelection(edittext.text.length)
            val remove = addView.findViewById<android.widget.ImageView>(R.id.remove)
            remove.setOnClickListener {
                DeleteView(addView)
            }
            // Index -1 appends the row, so rows appear in the order the chain found them.
            OCRTextContainer.addView(addView, -1)
            // MenuStatus makes the create and raw-data items visible once the container holds its
            // first row.
            MenuStatus(getString(R.string.notice))
        }else{
            NoticeStatus(StrNotice)
        }
    }
    /*  Delete dynamic layout   */
    fun DeleteView(addView: View) {
        // Yes removes the row from its parent and lets MenuStatus hide the menu items if that was
        // the last row; No only closes the dialog.
        val builder1 = AlertDialog.Builder(this)
                .setMessage("Do you really want to Delete it ?")
                .setPositiveButton("Yes") { dialog, which ->
                    val parent = addView.parent as LinearLayout
                    parent.removeView(addView)
                    MenuStatus(getString(R.string.notice))
                }
                .setNegativeButton("No", DeleteView.CancelListener)
        val alert = builder1.create()
        alert.show()
    }

    /*  Collect the entered values and hand them to the contacts app */
    fun Add_Data_In_Contacts_List() {
        // Walks the rows in order and groups their values by selected label. NAME, EMAIL, COMPANY,
        // TITLE, ADDRESS and URL values are each joined with a leading space: two NAME rows "John"
        // and "Smith" give " John Smith". The first PHONE row fills PHONE, the second fills
        // SECONDARY_PHONE, and later ones are dropped. SELECT rows collect into DATA.
        val childCount = OCRTextContainer.childCount
        var NAME : String
        var PHONE : String
        var SECONDARY_PHONE : String
        var EMAIL : String
        var COMPANY : String
        var TITLE : String
        var ADDRESS : String
        var WEBADDRESS : String
        var DATA : String
        var setParameter:String
        var count =0
        NAME= ""
        PHONE= ""
        SECONDARY_PHONE= ""
        EMAIL= ""
        COMPANY= ""
        TITLE= ""
        ADDRESS= ""
        WEBADDRESS= ""
        DATA= ""
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val getView = OCRTextContainer.getChildAt(i)
                val getChildEditText = getView.findViewById<EditText>(R.id.edittext)
                val spinner = getView.findViewById<Spinner>(R.id.spinner_id)
                val setValues = getChildEditText.text.toString()
                setParameter = spinner.selectedItem as String
                if("NAME"==setParameter){
                    NAME=NAME+" "+setValues
                }else if("PHONE"==setParameter){
                    if(count==0){PHONE=setValues
                    }
                    if(count==1){
                        SECONDARY_PHONE=setValues
                    }
                    count++
                }else if("EMAIL"==setParameter){
                    EMAIL=EMAIL+" "+setValues
                }else if("COMPANY"==setParameter){
                    COMPANY=COMPANY+" "+setValues
                }else if("TITLE"==setParameter){
                    TITLE=TITLE+" "+setValues
                }else if("ADDRESS"==setParameter){
                    ADDRESS=ADDRESS+" "+setValues
                }else if("URL"==setParameter){
                    WEBADDRESS=WEBADDRESS+" "+setValues
                }else{
                    DATA=DATA+" "+setValues
                }
            }
            // The insert intent lets the contacts app create the contact; the standard Insert keys
            // are used where they exist, and the remaining values go under plain string keys.
            intent = Intent(ContactsContract.Intents.Insert.ACTION)
            intent.type = ContactsContract.RawContacts.CONTENT_TYPE
            intent
                    .putExtra(ContactsContract.Intents.Insert.NAME, NAME)
                    .putExtra(ContactsContract.Intents.Insert.PHONE,PHONE)
                    .putExtra("secondary_phone",SECONDARY_PHONE)
                    .putExtra(ContactsContract.Intents.Insert.EMAIL, EMAIL)
                    .putExtra(ContactsContract.Intents.Insert.COMPANY,COMPANY)
                    .putExtra(ContactsContract.Intents.Insert.JOB_TITLE,TITLE)
                    .putExtra(ContactsContract.Intents.Insert.POSTAL,ADDRESS)
                    .putExtra("data1",WEBADDRESS)
                    .putExtra("data",DATA)

            // A toast is shown instead of starting when no installed activity handles the insert
            // intent.
            when (intent.resolveActivity(packageManager) != null) {
                true -> startActivity(intent)
                else -> Something_went_wrong("Unable to start Intent service")
            }
        } else {
            // Reached when there are no rows at all.
            Something_went_wrong("Sorry, unable to process !")
        }
    }
    /*  Check File in restricted zones */
    private fun checkFile(dir: File) {
        // On a first run the directory is created and the model copied. The second check also
        // copies when the directory exists but eng.traineddata is missing, which covers an earlier
        // copy that failed part way.
        if (!dir.exists() && dir.mkdirs()) {
            copyFiles()
        }
        if (dir.exists()) {
            val datafilepath = "$datapath/tessdata/eng.traineddata"
            val datafile = File(datafilepath)
            if (!datafile.exists()) {
                copyFiles()
            }
        }
    }
    /*  Copy language files to memory */
    private fun copyFiles() {
        try {
            // Copies the bundled eng.traineddata asset into datapath in 1024-byte chunks; read
            // returns -1 at the end of the asset.
            val filepath = "$datapath/tessdata/eng.traineddata"
            val assetManager = assets
            // use closes both streams, also when reading or writing fails.
            assetManager.open("tessdata/eng.traineddata").use { instream ->
                FileOutputStream(filepath).use { outstream ->
                    var buffer = ByteArray(1024)
                    var read = 0
                    while (true) {
                        read = instream.read(buffer)
                        if (read == -1) {
                            break
                        }
                        outstream.write(buffer, 0, read)
                    }
                    outstream.flush()
                }
            }
            val file = File(filepath)
            // A missing output file is turned into a FileNotFoundException so it goes through the
            // same handler; every failure here only prints a stack trace, and init then runs with
            // whatever is on disk.
            if (!file.exists()) {
                throw FileNotFoundException()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /*  Display Error Toast */
    fun Something_went_wrong(s: String) {
        // Also used for plain notices such as "Saved"; an empty message falls back to the general
        // error text.
        var s = s
        if (s.isEmpty()) {
            s = "Something went wrong ! try again"
        }
        val toast = Toast.makeText(this, s, Toast.LENGTH_LONG)
        toast.show()
    }
    /*  Our menu for user Selection */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Kept so MenuStatus can show or hide items 0 and 1 later.
        this.menu = menu
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    /*  Based on user selection perform the chosen action */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The create action builds the contact intent; raw data needs the permissions and shows
        // the OCR text, or the row text when there is none; share opens a chooser and returns
        // true; any other item shows the generic error toast. All but share also fall through to
        // super.
        when (item.itemId) {

        R.id.action_create ->{ /*  Adding a contact   */
            Add_Data_In_Contacts_List()}
        R.id.action_raw_data ->{ /*  displays the OCR raw text content    */
            if (checkPermission()) {
                when {
                    showResult!!.isEmpty()-> when {
                        getLayoutData().isNotEmpty()-> Show_raw_data(getLayoutData())
                        else -> Something_went_wrong("Extract images or Enter valid data ! ")
                    }
                    else -> Show_raw_data(showResult!!)
                }

            } else {
                requestPermission()
            }
        }
        R.id.action_share ->{ /*  sharing the application */
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_SUBJECT, getAppName)
                var sAux = "\nI recommend you this application to extract text from image.\n\n"
                sAux = sAux + "https://play.google.com/store/apps/details?id=YOUR_APP_ID \n\n"
                share.putExtra(Intent.EXTRA_TEXT, sAux)
                startActivity(Intent.createChooser(share, "Share Using..."))
            } catch (e: Exception) {
            }
            return true
        }
        else ->Something_went_wrong("")}
        return super.onOptionsItemSelected(item)
    }

    /*  Display OCR raw text */
    fun Show_raw_data(showData: String) {
        // The raw text is put in an editable field, so Save and Share use whatever the user has
        // changed.
        val show_result_raw_data = EditText(this)
        show_result_raw_data.setText(showData)
        show_result_raw_data.setSelection(show_result_raw_data.text.length)
        val builder = AlertDialog.Builder(this)
        builder.setNegativeButton("Share", null)
        builder.setPositiveButton("Save", null)
        builder.setNeutralButton("Cancel", null)
        builder.setView(show_result_raw_data)
        val mAlertDialog = builder.create()
        // The buttons are rewired after show so that Save and Share keep the dialog open.
        mAlertDialog.setOnShowListener(ShowRawDataListener(mAlertDialog, show_result_raw_data))
        mAlertDialog.show()
    }

    /*  share it to other application */
    fun ShareTo(shareData: String) {
        // Adds the app name and a recommendation line to the text and opens a share chooser; an
        // empty text only shows a toast.
        if (shareData.isNotEmpty()) {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_SUBJECT, "Data")
                val sAux = (shareData + "\n\n"
                        + " thank you for using "
                        + getAppName.uppercase(Locale.getDefault())
                        + " app. "
                        + " https://play.google.com/store/apps/details?id=YOUR_APP_ID \n\n")
                share.putExtra(Intent.EXTRA_TEXT, sAux)
                startActivity(Intent.createChooser(share, "Share Using..."))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Something_went_wrong("Error")
        }
    }

    /*  Save raw data as text Document */

    fun Save_as_txt(showResult: String) {
        // Files go into a folder named after the app at the root of external storage; the name
        // dialog is only shown when there is text to save.
        val DNAME = getString(R.string.app_name)
        val extStore = File(Environment.getExternalStorageDirectory(), DNAME)
        val fileName = EditText(this)
        val builder = AlertDialog.Builder(this)
        builder.setPositiveButton("Save", null)
        builder.setNegativeButton("Cancel", null)
        builder.setMessage("Write file name")
        builder.setView(fileName)
        val mAlertDialog = builder.create()
        if (TextUtils.isEmpty(showResult)) {
            Something_went_wrong("No data to Save")
        } else {
            // The listener takes over the Save button so that an empty or existing file name keeps
            // the dialog open.
            mAlertDialog.setOnShowListener(SaveAsTxtShowListener(mAlertDialog, extStore, fileName, showResult))
            mAlertDialog.show()
        }
    }

    /*  Creates a pop-up if permission is missed   */
    protected fun createNetErrorDialog() {
        // Shown when saving a file throws; Open takes the user to this app's details page in
        // system settings so permissions can be granted there.
        val builder = AlertDialog.Builder(this)
                .setMessage("""
    Go to
    Settings->Tap'Apps'->Choose App
    ->App Permissions
    Enable it
    """.trimIndent())
                .setTitle("storage or File not Exist!")
                .setCancelable(false)
                .setPositiveButton("Open") { dialog, id ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri: Uri = Uri.fromParts("package", applicationContext.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setNegativeButton("Cancel", CancelListener)
        val alert = builder.create()
        alert.show()
    }





    fun view_Image(view_Image:View){
        // Shows the current bitmap in a dialog with a transparent window background; without a
        // bitmap the same tap starts picking an image instead.
        if(checkBitMap()){
            val imageView = android.widget.ImageView(this)
            imageView.setImageBitmap(bitmap)
            val builder = AlertDialog.Builder(this)
            builder.setView(imageView)
            val mAlertDialog = builder.create()
            mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mAlertDialog.show()
        }else{
            Choose_Image_Camera(view_Image)
        }
    }

    /**
     * True once a cropped image has been read into bitmap.
     */
    fun checkBitMap():Boolean{
        return bitmap!=null
    }
    /*  Show menu upon extraction completion  */
    fun MenuStatus(string: String) {
        // Acts only on transitions: hidden items with at least one row become visible, visible
        // items with no rows become hidden. In any other state nothing changes, including the
        // notice.
        if (menu!!.getItem(0).isVisible == false && menu!!.getItem(1).isVisible == false && OCRTextContainer.childCount >= 1) {
            menu!!.getItem(0).isVisible = true
            menu!!.getItem(1).isVisible = true
            NoticeStatus(string)
        } else if (menu!!.getItem(0).isVisible == true && menu!!.getItem(1).isVisible == true && OCRTextContainer.childCount == 0) {
            menu!!.getItem(0).isVisible = false
            menu!!.getItem(1).isVisible = false
            NoticeStatus(string)
        }
    }

    /*  Show the notice only while no information is listed  */
    fun NoticeStatus(notices: String) {
        // The notice text changes only when the container is empty; with rows present the notice
        // is just hidden.
        if (OCRTextContainer.childCount >= 1) {
            notice.visibility = View.GONE
        } else if (OCRTextContainer.childCount == 0) {
            notice.visibility = View.VISIBLE
            notice.text = notices
        }
    }

    /*  get entire layout to text  */
    fun getLayoutData():String {

        // Produces one "LABEL -: value" line per row with trimmed values and no trailing newline.
        // Example: rows NAME "a" and EMAIL "b" give "NAME -: a\nEMAIL -: b"; no rows give "".
        str = ""
        val childCount = OCRTextContainer.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val getView = OCRTextContainer.getChildAt(i)
                val getChildEditText = getView.findViewById<EditText>(R.id.edittext)
                val spinner = getView.findViewById<Spinner>(R.id.spinner_id)

                if (i == childCount - 1) {
                    str = str + (spinner.selectedItem as String) + " -: " + getChildEditText.text.toString().trim { it <= ' ' }
                } else {
                    str = str + (spinner.selectedItem as String) + " -: " + getChildEditText.text.toString().trim { it <= ' ' } + "\n"
                }
            }
        }
        return str
    }

    /*  Async task to read bitMap into text */
    inner class ImageExtracting : AsyncTask<Any, Any, String>() {
        /*  Initializing tesseract API */
        override fun onPreExecute() {
            // Runs on the UI thread, so the model copy and engine init finish before
            // doInBackground starts.
            datapath = filesDir.toString() + "/tesseract/"
            //create a Tesseract API base object
            tessBaseAPI = TessBaseAPI()
            tessBaseAPI!!.setDebug(true);
            /*  Check File in restricted zones, Copy tessdata to memory  */
            checkFile(File("${datapath}tessdata/"))
            /*  Initial resources to create Tesseract API  */
            tessBaseAPI!!.init(datapath, language)

            tessBaseAPI!!.pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_COLUMN; //single column of text

            // Rows from a previous image are cleared before the new run adds its own.
            OCRTextContainer.removeAllViews()
            progressDialog!!.setMessage("Processing, please wait.\nAn image with a lot of text can require some time.")
            progressDialog!!.setCancelable(false)
            // Lets the user abandon the run; see CancelExtractingListener.
            progressDialog!!.setButton("Cancel", CancelExtractingListener(this))
            progressDialog!!.show()
        }

        /*  recognize text in an image, UTF8 Encoding     */
        internal var OCRresult: String? = null
        /**
         * Starts true; CancelExtractingListener sets it to false so onPostExecute skips
         * classification.
         */
        internal var cancel: Boolean = true
        override fun doInBackground(vararg params: Any): String {
            // end() releases the engine after reading the text, so the next run needs the new
            // instance that onPreExecute creates.
            tessBaseAPI!!.setImage(bitmap)
             OCRresult = tessBaseAPI!!.utF8Text
            tessBaseAPI!!.end()
            // Removes empty and whitespace-only lines, so each remaining line holds text for the
            // line-based steps.
            OCRresult = OCRresult!!.replace(Regex("(?m)^[ \t]*\r?\n"), "")

            val finalCharRegex = "[!#\$%~`^&@,-.*()[\\\\]|;'/{}\\\\\\\\:\\\"<>?]"
            val strLen=OCRresult!!.length
            // Integer arithmetic divides by 100 first. Example: 40 special characters in 500 gives
            // 0 * 500 = 0, below 10, so the text is kept; 150 in 500 gives 1 * 500 = 500, so
            // showResult becomes "".
            val specialCharCount =OCRresult!!.split(finalCharRegex.toRegex()).toTypedArray().size - 1
            val checkCharPercentage=specialCharCount/100*strLen
            if(checkCharPercentage<10){
                // Keeps letters, digits, '+', whitespace, curly quotes, '.', ':', ',', '@' and
                // '-'; the quotes survive so checkJobTitle can still find titles.
                OCRresult=OCRresult!!.replace("[^a-zA-Z0-9+\\s\u201c.\u201d:,@-]+".toRegex(), "")
                showResult = OCRresult
            }else{
                showResult=""

            }
            return showResult.toString()
        }




        /*  Display OCR Extracted text results!    */
           override fun onPostExecute(result: String) {
            // Runs on the UI thread; classification happens only for non-empty text and when the
            // run was not cancelled, and the progress dialog is dismissed in every case.
            if (result.isNotEmpty()) {
                if (cancel) {
                    /*  Initialize OCR textView & insert OCR result text */
                    validation(result)
                }
            }
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                imageExtracting.cancel(true)
                // Shows StrNotice only if the run added no rows.
                NoticeStatus(StrNotice)
            }
        }
    }


    /**
     * Dismisses the progress dialog, restores the default notice, and clears the task's cancel
     * flag so any result that still arrives is not classified.
     */
    inner class CancelExtractingListener(private val extracting: ImageExtracting) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            NoticeStatus(getString(R.string.notice))
            imageExtracting.cancel(true)
            extracting.cancel = false
            progressDialog!!.dismiss()
        }
    }

    /**
     * Holds the listener that the delete confirmation's No button uses to close the dialog.
     */
    class DeleteView{
        object CancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
                dialog.cancel()
            }
        }
    }

    /**
     * Replaces the Save button's handler after the dialog is shown. An empty name puts an error on
     * the field and an existing file shows a toast, and both keep the dialog open. Otherwise the
     * text is written, "Saved" is shown and the dialog closes; any exception opens
     * createNetErrorDialog.
     */
    inner class SaveAsTxtShowListener(private val alertDialog: AlertDialog, private val extStore: File, private val fileName: EditText, private val showResult: String) : DialogInterface.OnShowListener {

        inner class SaveListener : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!extStore.exists())
                    extStore.mkdirs()

                // The user's text is used as the file name with ".txt" appended inside the app
                // folder.
                val path = extStore.absolutePath + "/" + fileName.text.toString() + ".txt"
                val myFile = File(path)
                if (TextUtils.isEmpty(fileName.text.toString()))
                    fileName.error = "Write file name"
                else if (!myFile.exists()) {
                    try {
                        myFile.createNewFile()
                        val fOut = FileOutputStream(myFile)
                        val myOutWriter = OutputStreamWriter(fOut)
                        // use closes the writer, which flushes its buffered text and closes the
                        // stream, also when the write fails.
                        myOutWriter.use { it.append(showResult) }

                        fOut.close()
                        Something_went_wrong("Saved")
                    } catch (e: Exception) {
                        createNetErrorDialog()
                    }
                    alertDialog.dismiss()
                } else Something_went_wrong("file name already there")
            }
        }

        override fun onShow(dialog: DialogInterface?) {
            val b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            b.setOnClickListener(SaveListener())
        }
    }

    /**
     * Save opens the file-name dialog with the current edited text and Share sends it, and both
     * leave this dialog open; only Cancel dismisses it.
     */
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

        override fun onShow(dialog: DialogInterface?) {
            val save = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            save.setOnClickListener(SaveListener())

            val share = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            share.setOnClickListener(ShareListener())

            val cancel = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            cancel.setOnClickListener(DismissListener())
        }
    }

    /**
     * Closes a dialog without further action; used by createNetErrorDialog's Cancel button.
     */
    object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }

    companion object {
        /**
         * Lives in the companion object, so the last back-press time is shared by every instance
         * of the activity.
         */
        private var back_pressed:Long=0
        private var TIME_DELAY = 2000
        /**
         * Must match the code checked in onRequestPermissionsResult for the picker to open after
         * both permissions are granted.
         */
        private var PERMISSION_REQUEST_CODE = 200
    }
}
