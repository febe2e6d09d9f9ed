/*
 * Collects an email address, asks the server through a Retrofit call to start a password reset for
 * it, and on success moves to the code verification screen. A submit tap runs validate first. It
 * then swaps the submit button for the progress bar and enqueues the request, and every outcome of
 * the request swaps them back. When the server answers with status 1, the returned code and user
 * id go on as intent extras and this screen finishes, so pressing back does not return here.
 */
package co.drameren.lifetimesms.Activities.ForgetPassword

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import co.drameren.lifetimesms.BaseClasses.BaseActivity
import co.drameren.lifetimesms.Models.ForgetPasswordResponse
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass
import co.drameren.lifetimesms.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPassword : BaseActivity() {

    /*View Bindings*/
    private lateinit var imageBack : ImageView
    private lateinit var ivLogo : ImageView
    private lateinit var tv : TextView
    private lateinit var tvStatement : TextView
    private lateinit var icFirstName : ImageView
    private lateinit var llUserName : LinearLayout
    private lateinit var btnSubmit : Button
    private lateinit var etEmail : EditText

    /**
     * Shown in place of btnSubmit while a request is in flight; the code here always toggles the
     * two together.
     */
    private lateinit var progress : ProgressBar
    private lateinit var rlSubmit : RelativeLayout
    private lateinit var rll : LinearLayout
    private lateinit var content : RelativeLayout






    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView below; requesting one after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_forget_password)
        supportActionBar?.hide()

        // initIds must run first, because the listeners touch lateinit views that would otherwise
        // throw UninitializedPropertyAccessException.
        initIds()
        initListeners()
    }

    private fun initIds() {

        imageBack = findViewById(R.id.image_back)
        ivLogo = findViewById(R.id.ivLogo)
        tv = findViewById(R.id.tv)
        tvStatement = findViewById(R.id.tvStatement)
        icFirstName = findViewById(R.id.icFirstName)
        etEmail = findViewById(R.id.etEmail)
        llUserName = findViewById(R.id.llUserName)
        btnSubmit = findViewById(R.id.btnSubmit)

        progress= findViewById(R.id.progress)
        rlSubmit=findViewById(R.id.rlSubmit)
        rll = findViewById(R.id.rll)
        content=findViewById(R.id.content)
    }

    private fun initListeners() {
        btnSubmit.setOnClickListener {
            // Only a passing check hides the button, so a failed validation leaves the form usable
            // and sends nothing.
            if (validate()){
                progress.visibility = View.VISIBLE
                btnSubmit.visibility = View.GONE
                callApiToForgetPass()
            }
        }

        imageBack.setOnClickListener {
            finish()
        }
    }

    /**
     * Checks connectivity first, then that the trimmed email is not blank; each failure shows its
     * own toast and returns false. There is no format check, so any non-blank text such as "abc"
     * passes.
     */
    private fun validate(): Boolean {
        if (!isConnected(this)) {
            Toast.makeText(applicationContext, "No internet connection!", Toast.LENGTH_SHORT).show()
            return false
        }
        if (etEmail.text.toString().trim().isEmpty()) {
            Toast.makeText(applicationContext, "Email is empty or Not Valid", Toast.LENGTH_SHORT)
                .show()
            return false
        }
        return true
    }

    private fun callApiToForgetPass() {
        // The same trimmed text that validate checked is sent, so leading or trailing spaces never
        // reach the server.
        val call = RetrofitClass.getInstance().webRequestsInstance.forgetPassword(etEmail.text.toString().trim())
        call.enqueue(object :Callback<ForgetPasswordResponse>{
            override fun onResponse(
                call: Call<ForgetPasswordResponse>,
                response: Response<ForgetPasswordResponse>
            ) {
                // Status 1 means success; navigation starts here, before the toast below runs.
                if (response.body()?.status==1){
                    sendToNextScreen(response.body()?.code!!,response.body()?.userId)
                }
                // Any body, success or not, shows the first entry of its message list. A missing
                // body, as Retrofit gives for HTTP error codes, falls back to a generic text.
                val body = response.body()
                if (body != null) {
                    Toast.makeText(this@ForgetPassword, body.message[0] , Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ForgetPassword, "Something went wrong!" , Toast.LENGTH_SHORT).show()
                }
                // Restores the button whether or not navigation happened.
                progress.visibility= View.GONE
                btnSubmit.visibility=View.VISIBLE
            }

            // Retrofit calls this for transport failures such as no network or a timeout; HTTP
            // error codes arrive in onResponse instead.
            override fun onFailure(call: Call<ForgetPasswordResponse>, t: Throwable) {
                progress.visibility= View.GONE
                btnSubmit.visibility=View.VISIBLE
                Toast.makeText(this@ForgetPassword, "Can't connect to server!" , Toast.LENGTH_SHORT).show()
                t.printStackTrace()
            }

        })
    }

    /**
     * Passes three extras: the user id as text under "EMAIL" ("0" when null), the trimmed email
     * under "USERNAME", and the server code under "TOKEN". For example, userId 42 and code 5813
     * give EMAIL="42" and TOKEN=5813.
     */
    private fun sendToNextScreen(code: Int, userId: Int?) {
        val intent = Intent(this,ForgetPassCodeVerification::class.java)
        intent.putExtra("EMAIL",(userId?:0).toString())
        intent.putExtra("USERNAME",etEmail.text.toString().trim())
        intent.putExtra("TOKEN",code)
        progress.visibility= View.GONE
        btnSubmit.visibility=View.VISIBLE
        // CLEAR_TOP removes activities above an existing ForgetPassCodeVerification instance, and
        // finish drops this screen from the back stack.
        intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }


}
