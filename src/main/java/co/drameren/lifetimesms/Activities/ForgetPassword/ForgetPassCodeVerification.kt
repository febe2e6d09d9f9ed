/*
 * Runs the six-digit code step of a password reset. A hidden EditText takes the digits, and every
 * change is copied into six TextViews whose underlines change color. When the text reaches six
 * characters, or the submit button is pressed, it is parsed as an integer and compared with the
 * token from the launching Intent. A match opens ForgetPassNewPass with the stored email; a
 * mismatch shows the error row and red underlines, then clears everything after five seconds.
 * NoCodeActivity can send back a new token, email and username through onActivityResult. init must
 * run before listeners and the key listener, because they use the lateinit views.
 */
package co.drameren.lifetimesms.Activities.ForgetPassword

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import co.drameren.lifetimesms.BaseClasses.BaseActivity
import co.drameren.lifetimesms.R

class ForgetPassCodeVerification: BaseActivity()  {
    private lateinit var editTextPlaceholder: EditText
    private lateinit var imageBack: ImageView
    private lateinit var ivLogo: ImageView
    private lateinit var tv: TextView
    private lateinit var tvStatement: TextView
    private lateinit var progress: ProgressBar
    private lateinit var rlSubmit: RelativeLayout
    private lateinit var rll: LinearLayout
    private lateinit var textEmail: TextView
    private lateinit var textKey1: TextView
    private lateinit var underlineKey1: View
    private lateinit var textKey2: TextView
    private lateinit var underlineKey2: View
    private lateinit var textKey3: TextView
    private lateinit var underlineKey3: View
    private lateinit var textKey4: TextView
    private lateinit var underlineKey4: View
    private lateinit var textKey5: TextView
    private lateinit var underlineKey5: View
    private lateinit var textKey6: TextView
    private lateinit var underlineKey6: View
    private lateinit var containerCode: LinearLayout
    private lateinit var containerWrongCode: LinearLayout
    private lateinit var textNoCode: TextView
    private lateinit var btnSubmit: Button
    /**
     * The 123456 default never survives onCreate, which always replaces it with the Intent's TOKEN
     * extra or 0.
     */
    private var savedToken :Int = 123456
    private var savedEmail :String = ""
    /**
     * The handler and runnable are shared so that updateTextViews can cancel a reset that
     * showWrongCode scheduled. A no-argument Handler binds to the looper of the thread that
     * creates it, here the main thread.
     */
    private val resetHandler = Handler()
    private val resetRunnable = Runnable { resetTextView() }

    /**
     * These two arrays run in parallel over indexes 0..5: slot i shows character i of the hidden
     * field, and its underline shows that slot's state.
     */
    private lateinit var textViews: Array<TextView>
    private lateinit var textViewsUnderLines: Array<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_forget_pass_code_verification)
        getSupportActionBar()?.hide()
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Each call replaces the previous soft-input mode, so ADJUST_RESIZE is the one in effect.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // If the TOKEN extra is missing, getIntExtra returns the default 0.
        savedToken = getIntent()?.getIntExtra("TOKEN",0) ?: 0
        savedEmail = getIntent()?.getStringExtra("EMAIL") ?: ""

        init()
        listeners()
        // Enter or D-pad center on key-down only hides the keyboard. Returning false lets the
        // EditText still handle the key.
        editTextPlaceholder.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

                if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    hideSoftKeyboard(editTextPlaceholder)
                }
                return false
            }

        })

        // The hidden field has no visible box, so tapping the code row focuses it and asks for the
        // keyboard.
        containerCode.setOnClickListener { showSoftKeyboard(editTextPlaceholder) }

        textNoCode.setOnClickListener {
             var intent = Intent(this, NoCodeActivity::class.java)
             intent.putExtra("USERNAME", getIntent()?.getStringExtra("USERNAME"))
            // Request code 1000 is the one onActivityResult checks before taking new values.
            startActivityForResult(intent, 1000)

        }
    }

    private fun init(){
        editTextPlaceholder = findViewById(R.id.edit_text_placeholder) as EditText
        imageBack = findViewById(R.id.image_back) as ImageView
        ivLogo = findViewById(R.id.ivLogo) as ImageView
        tv = findViewById(R.id.tv) as TextView
        tvStatement = findViewById(R.id.tvStatement) as TextView
        textEmail = findViewById(R.id.text_email) as TextView
        textKey1 = findViewById(R.id.text_key_1) as TextView
        underlineKey1 = findViewById(R.id.underline_key_1) as View
        textKey2 = findViewById(R.id.text_key_2) as TextView
        underlineKey2 = findViewById(R.id.underline_key_2) as View
        textKey3 = findViewById(R.id.text_key_3) as TextView
        underlineKey3 = findViewById(R.id.underline_key_3) as View
        textKey4 = findViewById(R.id.text_key_4) as TextView
        underlineKey4 = findViewById(R.id.underline_key_4) as View
        textKey5 = findViewById(R.id.text_key_5) as TextView
        underlineKey5 = findViewById(R.id.underline_key_5) as View
        textKey6 = findViewById(R.id.text_key_6) as TextView
        underlineKey6 = findViewById(R.id.underline_key_6) as View
        containerCode = findViewById(R.id.container_code) as LinearLayout
        containerWrongCode = findViewById(R.id.container_wrong_code) as LinearLayout
        textNoCode = findViewById(R.id.text_no_code) as TextView
        btnSubmit = findViewById(R.id.btnSubmit) as Button
        progress = findViewById(R.id.progress) as ProgressBar
        rlSubmit = findViewById(R.id.rlSubmit) as RelativeLayout
        rll = findViewById(R.id.rll) as LinearLayout

        // The header shows the USERNAME extra, while savedEmail holds the separate EMAIL extra
        // used for the next screen.
        textEmail.text = getIntent()?.getStringExtra("USERNAME") ?: ""

        // These lookups use the same ids as textKey1..6, so the array holds the same view objects.
        textViews = arrayOf(
            findViewById(R.id.text_key_1) as TextView, findViewById(
                R.id.text_key_2
            ) as TextView, findViewById(R.id.text_key_3) as TextView, findViewById(
                R.id.text_key_4
            ) as TextView, findViewById(R.id.text_key_5) as TextView, findViewById(
                R.id.text_key_6
            ) as TextView
        )

        textViewsUnderLines = arrayOf(
            findViewById(R.id.underline_key_1) as View, findViewById(
                R.id.underline_key_2
            ) as View, findViewById(R.id.underline_key_3) as View, findViewById(
                R.id.underline_key_4
            ) as View, findViewById(R.id.underline_key_5) as View, findViewById(
                R.id.underline_key_6
            ) as View
        )


    }

    private fun listeners(){
        imageBack.setOnClickListener {
            finish()
        }
        btnSubmit.setOnClickListener { checkCode() }

        editTextPlaceholder.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                // nothing to do
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateTextViews()
                // The check runs on every edit, so typing the sixth character submits
                // automatically. Clearing the field in resetTextView also passes through here with
                // length 0.
                if(editTextPlaceholder.text.length == 6){
                    checkCode()
                }
            }

            override fun afterTextChanged(s: Editable) {
                // nothing to do
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 1000 && resultCode == RESULT_OK){
            // These replace the token and email, so later checks compare against the code the
            // helper screen returned.
            savedToken = data!!.getIntExtra("TOKEN",0)
            savedEmail = data!!.getStringExtra("EMAIL")!!
            textEmail.text = data.getStringExtra("USERNAME")
        }

    }

    private fun checkCode(){
        // toIntOrNull gives null for empty or non-numeric text, and null never equals an Int, so
        // that input goes to showWrongCode. Leading zeros vanish in parsing: "012345" becomes
        // 12345 and matches a token of 12345.
        if(editTextPlaceholder!!.getText().toString().toIntOrNull() == savedToken){
            // A 200 ms delay passes before showRightCode runs.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    showRightCode()
                }
            }, 200)
        }else{
            showWrongCode()
        }
    }

    private fun showRightCode() {
        hideSoftKeyboard(editTextPlaceholder)
        resetTextView()
        var intent = Intent(this, ForgetPassNewPass::class.java)
        intent.putExtra("EMAIL", savedEmail)
        startActivity(intent)
        finish()
    }

    private fun showWrongCode() {
        containerWrongCode.visibility = View.VISIBLE

        for (i in 0..5) {
            setUnderLineViewsColor(i, R.color.colorRed)
        }


        // After 5000 ms resetRunnable clears the digits. Any edit before then reaches
        // updateTextViews, which removes the pending callback and hides the error row.
        resetHandler.postDelayed(resetRunnable, 5000)
    }

    private fun resetTextView() {
        for (i in 0..5) {
            textViews[i].text = ""
            setUnderLineViewsColor(i, R.color.colorGray)
        }
        // Setting null text fires the TextWatcher, so updateTextViews runs with length 0. That
        // cancels any pending reset and hides the error row.
        editTextPlaceholder!!.setText(null)
    }

    private fun updateTextViews() {
        resetHandler.removeCallbacks(resetRunnable)
        // Any edit dismisses the wrong-code message, so it only stays up until the user types
        // again or the reset runs.
        if (containerWrongCode.visibility == View.VISIBLE) {
            containerWrongCode.visibility = View.INVISIBLE
        }

        val editable = editTextPlaceholder!!.text

        val length = editable!!.length

        // Only slots below the text length are filled. For example, "12" puts 1 and 2 in slots 0
        // and 1 with dark underlines and leaves slots 2..5 empty and gray. Text longer than six
        // characters shows only its first six.
        if (length > 0) {
            for (i in 0..5) {
                if (i < editTextPlaceholder!!.text.length) {
                    textViews[i].text = editTextPlaceholder!!.text.toString()[i].toString()
                    setUnderLineViewsColor(i, R.color.colorPrimaryDark)
                } else {
                    textViews[i].text = ""
                    setUnderLineViewsColor(i, R.color.colorGray)
                }
            }

        } else {
            // At length 0 only slot 0 is cleared here. The other slots rely on an earlier loop or
            // on resetTextView having emptied them.
            textViews[0].text = ""
            setUnderLineViewsColor(0, R.color.colorGray)
        }

    }

    /**
     * color is a resource id, resolved to an ARGB value through ContextCompat before it is set as
     * the underline background.
     */
    private fun setUnderLineViewsColor(i: Int, color: Int) {
        textViewsUnderLines[i].setBackgroundColor(ContextCompat.getColor(applicationContext, color))
    }
    private fun hideSoftKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_IMPLICIT_ONLY leaves the keyboard open if it was shown explicitly rather than
        // implicitly.
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
    private fun showSoftKeyboard(view: View) {
        // The keyboard is requested only when the view actually takes focus.
        if (view.requestFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
