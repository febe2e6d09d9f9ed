package co.drameren.lifetimesms.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import co.drameren.lifetimesms.Activities.ForgetPassword.ForgetPassword;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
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
 * Launcher. Signs in with username and password, keeps the reply as "LoginData" and opens Home.
 * Once signed in, it opens Home straight away. Links to forgot password and registration.
 */
public class Login extends BaseActivity {

    CustomEditText etUsername, etPassword;
    CustomButton btnLogin;
    TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        if (tinyDB.getBoolean("LoggedIn")) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(Login.this, "Please enter username and password.", Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard(Login.this);
                login(username, password);
            }
        });
        findViewById(R.id.tvForgotPassword).setOnClickListener(view -> startActivity(new Intent(this, ForgetPassword.class)));
        findViewById(R.id.tvRegister).setOnClickListener(view -> startActivity(new Intent(this, RegisterUser.class)));
    }

    private void login(String username, String password) {
        ProgressDialog pd = createProgressDialog(this, "Signing in...");
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        RetrofitClass.getInstance().getWebRequestsInstance().hitLogin(username, password, deviceId)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        pd.dismiss();
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                tinyDB.putString("LoginData", new Gson().toJson(response.body()));
                                tinyDB.putBoolean("LoggedIn", true);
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
        finish();
    }
}
