/*
 * Runs sign-up in two steps on one screen. The register button validates the form and posts it,
 * and a reply with status 1 keeps the returned user id, hides the form and shows the code panel.
 * The verify button then posts that id with the code. A status 1 verification stores the reply as
 * JSON under LoginData, sets LoggedIn and opens Home. Negative statuses show the server's
 * messages, unsuccessful HTTP replies and connection failures show a toast, and the progress
 * dialog is dismissed on every path.
 */
package co.drameren.lifetimesms.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.RegisterUserResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration: sends name, email, phone, username and password, then the verification code the
 * server sent for the new user. A verified user is signed in as Login does it.
 */
public class RegisterUser extends BaseActivity {

    CustomEditText etName, etEmail, etPhone, etUsername, etPassword, etCode;
    CustomButton btnRegister, btnVerify;
    LinearLayout llRegister, llVerification;
    /**
     * tinyDB is where a verified user's session is saved; onCreate creates it before any click can
     * reach verify().
     */
    TinyDB tinyDB;
    /**
     * The id the registration reply gives the new user; the code is verified against it.
     */
    String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        getSupportActionBar().hide();
        tinyDB = new TinyDB(this);

        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        etCode = findViewById(R.id.etCode);
        btnRegister = findViewById(R.id.btnRegister);
        btnVerify = findViewById(R.id.btnVerify);
        llRegister = findViewById(R.id.llRegister);
        llVerification = findViewById(R.id.llVerification);

        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
        btnRegister.setOnClickListener(view -> {
            // Name, email, phone and username are trimmed before the empty check, so whitespace
            // alone counts as empty. The password is not trimmed, so a password of only spaces
            // passes and is sent as typed.
            if (etName.getText().toString().trim().isEmpty() || etEmail.getText().toString().trim().isEmpty()
                    || etPhone.getText().toString().trim().isEmpty() || etUsername.getText().toString().trim().isEmpty()
                    || etPassword.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please fill in all fields.", Toast.LENGTH_SHORT).show();
            } else if (!isValidEmail(etEmail.getText().toString().trim())) {
                Toast.makeText(this, "Invalid email!.", Toast.LENGTH_SHORT).show();
            } else {
                hideKeyboard(this);
                register();
            }
        });
        btnVerify.setOnClickListener(view -> {
            if (etCode.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Please enter the verification code.", Toast.LENGTH_SHORT).show();
            } else {
                hideKeyboard(this);
                verify();
            }
        });
    }

    private void register() {
        ProgressDialog pd = createProgressDialog(this, "Registering...");
        // The values are read from the fields again here, with the same trimming as the checks, so
        // what is sent matches what was validated.
        RetrofitClass.getInstance().getWebRequestsInstance().hitRegister(etName.getText().toString().trim(),
                etEmail.getText().toString().trim(), etPhone.getText().toString().trim(),
                etUsername.getText().toString().trim(), etPassword.getText().toString())
                .enqueue(new Callback<RegisterUserResponse>() {
                    @Override
                    public void onResponse(Call<RegisterUserResponse> call, Response<RegisterUserResponse> response) {
                        pd.dismiss();
                        if (response.isSuccessful()) {
                            // Only status 1 moves on, and only negative statuses show messages.
                            // Any other status of 0 or above changes nothing on screen.
                            if (response.body().getStatus() == 1) {
                                // Appending "" turns the id, whatever its type, into the string
                                // that verify() sends.
                                userId = response.body().getUserId() + "";
                                llRegister.setVisibility(View.GONE);
                                llVerification.setVisibility(View.VISIBLE);
                                // Only the first server message is shown, so the list must hold at
                                // least one entry.
                                Toast.makeText(RegisterUser.this, response.body().getMessage().get(0) + "", Toast.LENGTH_LONG).show();
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), RegisterUser.this);
                            }
                        } else {
                            Toast.makeText(RegisterUser.this, "Internal server error.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<RegisterUserResponse> call, Throwable t) {
                        // On a network or conversion failure the dialog is still dismissed before
                        // the toast, so the user can try again.
                        t.printStackTrace();
                        pd.dismiss();
                        Toast.makeText(RegisterUser.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void verify() {
        ProgressDialog pd = createProgressDialog(this, "Verifying...");
        // userId comes from the last register reply with status 1. Before such a reply arrives, it
        // still holds its initial value.
        RetrofitClass.getInstance().getWebRequestsInstance().hitVerifyUser(userId, etCode.getText().toString().trim())
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        pd.dismiss();
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                // The whole reply is saved as JSON so later screens can rebuild it
                                // with Gson. Statistics reads LoginData back as a LoginResponse to
                                // get the api session id.
                                tinyDB.putString("LoginData", new Gson().toJson(response.body()));
                                tinyDB.putBoolean("LoggedIn", true);
                                startActivity(new Intent(RegisterUser.this, Home.class));
                                // finishAffinity() closes this screen and every one below it in
                                // the task, so pressing Back from Home does not return to sign-up.
                                finishAffinity();
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), RegisterUser.this);
                            }
                        } else {
                            Toast.makeText(RegisterUser.this, "Internal server error.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        t.printStackTrace();
                        pd.dismiss();
                        Toast.makeText(RegisterUser.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * False for null or empty input; otherwise true only on a full match of the platform email
     * pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
