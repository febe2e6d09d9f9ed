/*
 * Lets a user who is resetting a forgotten password type and confirm a new one, then sends it to
 * the server's updatePassword call along with the email from the launching Intent. onCreate reads
 * the email and calls initIds, which binds every view and then calls initListeners. The eye icons
 * switch each field between masked and plain text. The update button runs validate, then swaps
 * itself for a progress bar and starts the request. The Retrofit callback shows the button again
 * after a response or a failure, and on status 1 it moves to the Login screen and finishes this
 * one.
 */
package co.drameren.lifetimesms.Activities.ForgetPassword

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import co.drameren.lifetimesms.Activities.Login
import co.drameren.lifetimesms.BaseClasses.BaseActivity
import co.drameren.lifetimesms.Models.LoginResponse
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass
import co.drameren.lifetimesms.R

import com.google.android.material.textfield.TextInputLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPassNewPass : BaseActivity() {

    private lateinit var ivLogo: ImageView
    private lateinit var tv: TextView
    private lateinit var tvStatement: TextView
    private lateinit var etPassword: EditText
    private lateinit var tilPass: TextInputLayout
    private lateinit var icVisible: ImageView
    private lateinit var icInvisible: ImageView
    private lateinit var llPass: LinearLayout
    private lateinit var icPass: ImageView
    private lateinit var etConfirmPassword: EditText
    private lateinit var icVisibleCP: ImageView
    private lateinit var icInvisibleCP: ImageView
    private lateinit var llConfirmPass: LinearLayout
    private lateinit var btnUpdate: TextView
    private lateinit var progress: ProgressBar
    private lateinit var rlUpdate: RelativeLayout
    private lateinit var llBottom: LinearLayout
    private lateinit var rll: LinearLayout
    private lateinit var content: RelativeLayout

    /**
     * Holds the "EMAIL" extra, or an empty string if the extra is missing; validate never checks
     * it, so it is sent as it stands.
     */
    private var savedEmail: String = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_forget_pass_new_pass)
        getSupportActionBar()?.hide()

        savedEmail = intent?.getStringExtra("EMAIL") ?: ""

        initIds()

    }

    private fun initIds() {
        ivLogo = findViewById(R.id.ivLogo)
        tv = findViewById(R.id.tv)
        tvStatement = findViewById(R.id.tvStatement)
        etPassword = findViewById(R.id.etPassword)
        tilPass = findViewById(R.id.tilPass)
        icVisible = findViewById(R.id.icVisible)
        icInvisible = findViewById(R.id.icInvisible)
        llPass = findViewById(R.id.llPass)
        icPass = findViewById(R.id.icPass)
        etConfirmPassword = findViewById(R.id.etConfirmPassword)
        icVisibleCP = findViewById(R.id.icVisibleCP)
        icInvisibleCP = findViewById(R.id.icInvisibleCP)
        llConfirmPass = findViewById(R.id.llConfirmPass)
        btnUpdate = findViewById(R.id.btnUpdate)
        progress = findViewById(R.id.progress)
        rlUpdate = findViewById(R.id.rlUpdate)
        llBottom = findViewById(R.id.llBottom)
        rll = findViewById(R.id.rll)
        content = findViewById(R.id.content)

        // Runs only after all lateinit views are assigned, because the listeners read those
        // fields.
        initListeners()

    }

    private fun initListeners() {

        // Each pair of icons stays mutually exclusive: showing plain text hides this icon and
        // shows its partner. setSelection then moves the cursor to the end of the text once the
        // transformation changes.
        icVisible.setOnClickListener {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            icVisible.visibility = View.GONE
            icInvisible.visibility = View.VISIBLE
            etPassword.setSelection(etPassword.text.length);
        }
        icInvisible.setOnClickListener {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
            icVisible.visibility = View.VISIBLE
            icInvisible.visibility = View.GONE
            etPassword.setSelection(etPassword.text.length);
        }

        // Same toggle as the password field, applied to the confirm field and its own icon pair.
        icVisibleCP.setOnClickListener {
            etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            icVisibleCP.visibility = View.GONE
            icInvisibleCP.visibility = View.VISIBLE
            etConfirmPassword.setSelection(etConfirmPassword.text.length);
        }
        icInvisibleCP.setOnClickListener {
            etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
            icVisibleCP.visibility = View.VISIBLE
            icInvisibleCP.visibility = View.GONE
            etConfirmPassword.setSelection(etConfirmPassword.text.length);
        }

        // Hiding the button while the request is in flight stops a second tap from queuing another
        // call until the callback shows it again.
        btnUpdate.setOnClickListener {
            if (validate()){
                btnUpdate.visibility = View.GONE
                progress.visibility= View.VISIBLE
                callApiToForgetPass()
            }
        }

    }

    /**
     * Checks run in order, and only the first failing rule shows its toast and returns false.
     * Lengths are measured on trimmed text, so "  12345 " counts as 5 characters and fails the
     * minimum of 6.
     */
    private fun validate(): Boolean {
        if (!isConnected(this)) {
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show()
            return false;
        } else if (etPassword.text.trim().length == 0) {
            Toast.makeText(this, "Password cannot be empty", Toast.LENGTH_SHORT).show()
            return false;
        } else if (etPassword.text.trim().toString().length < 6) {
            Toast.makeText(this, "Invalid password. Use minimum 6 characters", Toast.LENGTH_SHORT).show()
            return false;
        } else if (etConfirmPassword.text.trim().length == 0) {
            Toast.makeText(this, "Confirm Password cannot be empty", Toast.LENGTH_SHORT).show()
            return false;
        } else if (etConfirmPassword.text.trim().toString() != etPassword.text.trim().toString()) {
            Toast.makeText(this, "Passwords dos'nt match!", Toast.LENGTH_SHORT).show()
            return false;
        }
        return true

    }

    private fun callApiToForgetPass() {
        RetrofitClass.getInstance().webRequestsInstance.updatePassword(
            savedEmail,
            etPassword.text.toString().trim().toString(),
        ).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {

                // Success requires a non-null body whose status equals 1; a null body or null
                // status falls through to the else branch.
                if (response.body()?.status?.equals(1) == true) {
                    Toast.makeText(this@ForgetPassNewPass, response.body()!!.message[0]!!, Toast.LENGTH_SHORT).show()
                    sendToLoginScreen()
                } else {
                    // Shows the server's first message when there is one, otherwise the fallback
                    // text. Non-2xx responses have no body in Retrofit, so they also land here.
                    Toast.makeText(this@ForgetPassNewPass, response.body()?.message?.getOrNull(0) ?: "Can't update password!", Toast.LENGTH_SHORT).show()
                }

                // Runs after both branches, so the button comes back whether or not the update
                // succeeded.
                progress.visibility= View.GONE
                btnUpdate.visibility= View.VISIBLE

            }

            // Called for network errors or a response that could not be converted, not for HTTP
            // error codes.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                progress.visibility= View.GONE
                btnUpdate.visibility= View.VISIBLE
                Toast.makeText(this@ForgetPassNewPass, "Can't connect to server!", Toast.LENGTH_SHORT).show()
                t.printStackTrace()
            }
        })
    }

    private fun sendToLoginScreen() {
        val i = Intent(this, Login::class.java)
        progress.visibility= View.GONE
        btnUpdate.visibility= View.VISIBLE
        // With CLEAR_TOP, if a Login activity is already in the task, the activities above it are
        // cleared. finish then removes this screen as well.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        finish()
    }


}
