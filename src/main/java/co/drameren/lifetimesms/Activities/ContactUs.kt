/*
 * Collects a name, email, phone and message, checks them, and sends them with the stored session
 * id as a contact request, then reports the server's reply. onCreate binds the views in init
 * before clickListeners attaches handlers, and init also restores the saved login data. Tapping
 * the message container validates the fields and stops at the first failure with a toast.
 * Otherwise it shows the spinner and calls search, whose callback hides the spinner in each
 * outcome.
 */
package co.drameren.lifetimesms.Activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import co.drameren.lifetimesms.BaseClasses.BaseActivity
import co.drameren.lifetimesms.Models.LoginResponse
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass
import co.drameren.lifetimesms.R
import co.drameren.lifetimesms.Utils.CustomEditText
import co.drameren.lifetimesms.Utils.TinyDB

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactUs : BaseActivity() {
    private lateinit var rlToolbar: RelativeLayout
    private lateinit var progress: ProgressBar
    private lateinit var rlMain: LinearLayout
    private lateinit var ivClose: ImageView
    private lateinit var editText: CustomEditText
    private lateinit var etPhone: CustomEditText
    private lateinit var etName: CustomEditText
    private lateinit var etEmail: CustomEditText
    private lateinit var containerMessage: LinearLayout
    private lateinit var tinyDB: TinyDB
    /**
     * Filled by init from the stored "LoginData" JSON. If that parse gives null, search still
     * sends the request, but with a null session id, because it reads this through safe calls.
     */
    private var loginResponse: LoginResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        supportActionBar?.hide()
        // Must run before clickListeners, since the listeners use lateinit views assigned in init.
        // Reversing the order would throw UninitializedPropertyAccessException.
        init()
        clickListeners()
    }

    fun clickListeners() {
        ivClose.setOnClickListener {
            finish()
        }
        containerMessage.setOnClickListener {

            // Checks run in a fixed order: name, email, email format, phone, message. Only the
            // first failing check shows a toast. Text is trimmed, so a field of only spaces counts
            // as empty.
            if (etName.text.toString().trim().isEmpty()) {
                Toast.makeText(this, "Please enter name.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (etEmail.text.toString().trim().isEmpty()) {
                Toast.makeText(this, "Please enter email.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!RegisterUser.isValidEmail(etEmail.text.toString().trim())) {
                Toast.makeText(this@ContactUs, "Invalid email!.", Toast.LENGTH_SHORT).show()

                return@setOnClickListener
            }
            if (etPhone.text.toString().trim().isEmpty()) {
                Toast.makeText(this, "Please enter phone.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (editText.text.toString().trim().isEmpty()) {
                Toast.makeText(this, "Please enter any message or suggestion.", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            // Shown only after every check passes. Each branch of search's callback sets it back
            // to GONE.
            progress.visibility = View.VISIBLE
            search()
        }
    }

    fun init() {
        progress = findViewById(R.id.progress)
        ivClose = findViewById(R.id.ivClose)
        editText = findViewById(R.id.editText)
        etPhone = findViewById(R.id.etPhone)
        etName = findViewById(R.id.etName)
        etEmail = findViewById(R.id.etEmail)
        rlMain = findViewById(R.id.rlMain)
        containerMessage = findViewById(R.id.container_message)

        tinyDB = TinyDB(this)

        // Restore the stored login data to get the session id for the request
        val gson = Gson()
        loginResponse = gson.fromJson(tinyDB.getString("LoginData"), LoginResponse::class.java)
    }

    fun search() {
        // The fields are read and trimmed again here, so the values sent match the ones just
        // validated.
        val callContact =
            RetrofitClass.getInstance().webRequestsInstance.hitContactUs(
                loginResponse?.user?.apiSessionId,
                etName.text.toString().trim(),
                etEmail.text.toString().trim(),
                etPhone.text.toString().trim(),
                editText.text.toString().trim(),
            )
        callContact.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {

                if (response.isSuccessful) {
                    // A status of 1 means success and toasts the first message. A status of -402
                    // opens the session-expired dialog. Any other status, for example 0, passes
                    // the whole message list to errorsDialog.
                    if (response.body()!!.status == 1) {
                        Toast.makeText(
                            this@ContactUs,
                            response.body()?.message?.get(0),
                            Toast.LENGTH_LONG
                        )
                            .show()
                        progress.visibility = View.GONE
                    } else if (response.body()!!.status == -402) {
                        sessionExpiredDialogBox(this@ContactUs, tinyDB)
                        progress.visibility = View.GONE
                    } else {
                        errorsDialog(response.body()!!.message, this@ContactUs)
                        progress.visibility = View.GONE
                    }
                } else {
                    // A non-2xx HTTP code lands here without the body being read, so the user sees
                    // only a generic message.
                    Toast.makeText(
                        this@ContactUs,
                        "Internal server error.",
                        Toast.LENGTH_LONG
                    ).show()
                    progress.visibility = View.GONE
                }
            }

            // Retrofit calls this when no usable response arrives, such as a network error or a
            // failure converting the body. Hiding the spinner here as well keeps it from staying
            // visible.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                t.printStackTrace()
                Toast.makeText(this@ContactUs, "Can't connect to server.", Toast.LENGTH_LONG).show()
                progress.visibility = View.GONE
            }

        })
    }
}
