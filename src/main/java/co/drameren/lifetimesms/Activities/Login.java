/*
 * onCreate checks the "LoggedIn" flag first and goes straight to Home, without building the form,
 * when it is set. The password button and the fingerprint path each build a different Retrofit
 * call and pass it to login(). login() runs the call, and on status 1 stores the reply and the
 * flags, then opens Home. The fingerprint path relies on BiometricHelper reporting back through
 * the BiometricCallback methods here. A success sends the stored user's session id, and every
 * other outcome except cancel shows a toast.
 */
package co.drameren.lifetimesms.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import co.drameren.lifetimesms.Activities.ForgetPassword.ForgetPassword;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Biometrics.BiometricCallback;
import co.drameren.lifetimesms.Biometrics.BiometricHelper;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.User;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. Signs in with username and password, or with the fingerprint once that is switched on
 * and a user is stored ("UserData", kept over sign-outs), keeps the reply as "LoginData" and opens
 * Home. Once signed in, it opens Home straight away.
 */
public class Login extends BaseActivity implements BiometricCallback {

    CustomEditText etUsername, etPassword;
    CustomButton btnLogin, btnFingerprint;
    SwitchCompat swFingerprint;
    TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        // The return skips setContentView and every view lookup, and openHome's finish() closes
        // this screen before it is ever shown.
        if (tinyDB.getBoolean("LoggedIn")) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnFingerprint = findViewById(R.id.btnFingerprint);
        swFingerprint = findViewById(R.id.swFingerprint);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = etUsername.getText().toString().trim();
                // Only the username is trimmed; the password is sent exactly as typed.
                String password = etPassword.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(Login.this, "Please enter username and password.", Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard(Login.this);
                // The device's ANDROID_ID is sent with the credentials as the device id.
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                login(RetrofitClass.getInstance().getWebRequestsInstance().hitLogin(username, password, deviceId));
            }
        });

        // The switch shows the saved preference; its state is written back only after a successful
        // sign-in.
        swFingerprint.setChecked(tinyDB.getBoolean(Constants.FingerPrintEnabled));
        // Both checks are needed: the click handler and onAuthenticationSuccessful call
        // savedUser() again, so the button stays hidden when no user is stored.
        if (swFingerprint.isChecked() && savedUser() != null) {
            btnFingerprint.setVisibility(View.VISIBLE);
        }
        btnFingerprint.setOnClickListener(view -> BiometricHelper.authenticate(this, "Fingerprint sign-in",
                "Touch the fingerprint sensor to sign in as " + savedUser().getUsername(), this));
        findViewById(R.id.tvForgetPassword).setOnClickListener(view -> startActivity(new Intent(this, ForgetPassword.class)));
        findViewById(R.id.tvRegister).setOnClickListener(view -> startActivity(new Intent(this, RegisterUser.class)));
    }

    /**
     * The user Home last stored, or null.
     */
    private User savedUser() {
        return new Gson().fromJson(tinyDB.getString("UserData"), User.class);
    }

    private void login(Call<LoginResponse> call) {
        ProgressDialog pd = createProgressDialog(this, "Signing in...");
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                pd.dismiss();
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // The whole reply is kept as JSON under "LoginData"; screens such as
                        // APISettingsActivity parse it back into LoginResponse.
                        tinyDB.putString("LoginData", new Gson().toJson(response.body()));
                        tinyDB.putBoolean("LoggedIn", true);
                        // The fingerprint choice is saved only here, so toggling the switch
                        // without signing in changes nothing stored.
                        tinyDB.putBoolean(Constants.FingerPrintEnabled, swFingerprint.isChecked());
                        openHome();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), Login.this);
                    }
                } else {
                    Toast.makeText(Login.this, "Internal server error.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                Toast.makeText(Login.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(this, Home.class));
        // Finishing removes Login from the back stack, so going back from Home does not return to
        // the sign-in form.
        finish();
    }

    private void toast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationSuccessful() {
        // Runs after BiometricHelper confirms the fingerprint; the stored user's session id
        // replaces the username and password, and the same login() handles the reply.
        login(RetrofitClass.getInstance().getWebRequestsInstance().hitLoginWithFingerPrint(savedUser().getApiSessionId()));
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        toast(helpString);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        toast(errString);
    }

    @Override
    public void onAuthenticationFailed() {
        toast("Fingerprint not recognized, try again.");
    }

    @Override
    public void onAuthenticationCancelled() {
        // The prompt is closed; the password form stays.
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        toast("This device has no fingerprint sensor.");
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        toast("No fingerprint is available: enroll one in the device settings.");
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        toast("Permission to use the fingerprint sensor is not granted.");
    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        toast(error);
    }

    @Override
    public void onSdkVersionNotSupported() {
        // Shown when BiometricHelper reports that the platform version is too old for its prompt.
        toast("Fingerprint sign-in needs Android 10 or newer.");
    }
}
