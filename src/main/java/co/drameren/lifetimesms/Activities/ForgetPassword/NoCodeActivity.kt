/*
 * Lets the user resend the password reset request for an email handed in under "USERNAME" and
 * prefilled in an editable field. Submit runs validate. callApiToForgetPass then swaps the button
 * for the progress bar and enqueues the Retrofit call, and each callback swaps them back. On
 * status 1 the new code and user id go back to the caller in a RESULT_OK intent through setResult,
 * and the activity finishes. That result reaches only a caller that started this screen for a
 * result.
 */
package co.drameren.lifetimesms.Activities.ForgetPassword

import android.app.Activity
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

import java.util.concurrent.Future

import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoCodeActivity : BaseActivity() {

    private var request: Request? = null
    private var client: OkHttpClient? = null
    private var deferred: Future<Unit>? = null
    /**
     * Filled in onCreate from the "USERNAME" extra and copied into editEmail by initIds, so it
     * must be set before initIds runs.
     */
    private var savedEmail : String = ""
    private var token = 0

    /*View Bindings*/
    private lateinit var imageBack : ImageView
    private lateinit var ivLogo : ImageView
    private lateinit var tv : TextView
    private lateinit var tvStatement : TextView
    private lateinit var icEdit : ImageView
    private lateinit var btnSubmit : Button
    private lateinit var editEmail : EditText
    private lateinit var progress : ProgressBar
    private lateinit var rlSubmit : RelativeLayout
    private lateinit var rll : LinearLayout
    private lateinit var content : RelativeLayout




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_no_code)
        supportActionBar?.hide()

        // The "USERNAME" extra is a precondition; the !! throws if the launching intent lacks it.
        savedEmail = intent.getStringExtra("USERNAME")!!

        // Order matters: initIds reads savedEmail, and clickListeners needs the views bound there.
        initIds()
        clickListeners()
    }

    private fun initIds() {

        token = 123456

        imageBack = findViewById(R.id.image_back)
        ivLogo = findViewById(R.id.ivLogo)
        tv = findViewById(R.id.tv)
        tvStatement = findViewById(R.id.tvStatement)
        editEmail = findViewById(R.id.edit_email)
        icEdit = findViewById(R.id.ic_edit)
        btnSubmit = findViewById(R.id.btnSubmit)

        progress= findViewById(R.id.progress)
        rlSubmit=findViewById(R.id.rlSubmit)
        rll = findViewById(R.id.rll)
        content=findViewById(R.id.content)

        // Prefills the field. The user may edit it before resending, and the edited text is what
        // gets sent and returned.
        editEmail.setText(savedEmail)
    }

    private fun clickListeners() {
        editEmail.setOnClickListener {  }

        imageBack.setOnClickListener {
            finish()
        }

        btnSubmit.setOnClickListener {
            if (validate()){
                callApiToForgetPass()
            }
        }
    }

    /**
     * cancel(true) interrupts the task if it is running; while deferred is null the call does
     * nothing.
     */
    override fun onPause() {
        super.onPause()
        deferred?.cancel(true)
    }

    /**
     * Same checks as ForgetPassword.validate: connectivity, then a non-blank trimmed email, with a
     * toast and false on each failure.
     */
    private fun validate(): Boolean {
        if (!isConnected(this)) {
            Toast.makeText(applicationContext, "No internet connection!", Toast.LENGTH_SHORT).show()
            return false
        }
        if (editEmail.text.toString().trim().isEmpty()) {
            Toast.makeText(applicationContext, "Email is empty or Not Valid", Toast.LENGTH_SHORT)
                .show()
            return false
        }
        return true
    }

    private fun callApiToForgetPass() {
        // Here the button swap happens inside the request method rather than in the click
        // listener, so any caller of this method gets the progress state.
        progress.visibility = View.VISIBLE
        btnSubmit.visibility = View.GONE
        val call =
            RetrofitClass.getInstance().webRequestsInstance.forgetPassword(editEmail.text.toString().trim())
        call.enqueue(object : Callback<ForgetPasswordResponse> {
            override fun onResponse(
                call: Call<ForgetPasswordResponse>,
                response: Response<ForgetPasswordResponse>
            ) {
                // Both branches show message[0] from the body. The success branch also returns the
                // code, using 0 when the server sends none.
                if (response.body()?.status == 1) {
                    Toast.makeText(this@NoCodeActivity,response.body()!!.message[0],Toast.LENGTH_SHORT).show()
                    sendIntentCallback(response.body()?.code ?: 0, response.body()?.userId)
                }else{
                    Toast.makeText(this@NoCodeActivity,response.body()!!.message[0] ?: "",Toast.LENGTH_SHORT).show()
                }
                // Restores the button after either branch, including after sendIntentCallback has
                // started finishing.
                progress.visibility = View.GONE
                btnSubmit.visibility = View.VISIBLE
            }

            // Retrofit calls this only for transport failures such as no network or a timeout;
            // HTTP error codes go to onResponse.
            override fun onFailure(call: Call<ForgetPasswordResponse>, t: Throwable) {
                progress.visibility = View.GONE
                btnSubmit.visibility = View.VISIBLE
                Toast.makeText(this@NoCodeActivity, "Can't connect to server!", Toast.LENGTH_SHORT)
                    .show()
                t.printStackTrace()
            }

        })
    }

    /**
     * Builds the same three extras as ForgetPassword.sendToNextScreen, so userId null gives
     * EMAIL="0" and code 5813 gives TOKEN=5813. It delivers them as the activity result instead of
     * starting ForgetPassCodeVerification.
     */
    private fun sendIntentCallback(code: Int, userId: Int?){
        val intent= Intent(this,ForgetPassCodeVerification::class.java)
        intent.putExtra("EMAIL",(userId?:0).toString())
        intent.putExtra("USERNAME",editEmail.text.toString().trim())
        intent.putExtra("TOKEN",code)
        progress.visibility= View.GONE
        btnSubmit.visibility=View.VISIBLE
        intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
        // setResult must come before finish for the caller to receive RESULT_OK together with
        // these extras.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


}
