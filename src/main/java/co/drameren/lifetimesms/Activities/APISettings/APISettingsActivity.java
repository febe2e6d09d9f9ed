/*
 * Reads the stored login data once in onCreate and keeps it in loginResponse, which both the field
 * prefill and the save request use. A tap on Save trims the field and rejects a blank value with a
 * toast. Otherwise it hides the keyboard and posts the session id and the new secret as two
 * multipart parts. The reply's status then picks a toast, the session-expired dialog or the errors
 * dialog.
 */
package co.drameren.lifetimesms.Activities.APISettings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's API secret from the stored login data and saves a new one, then refreshes the
 * stored login data.
 */
public class APISettingsActivity extends BaseActivity {

    TinyDB tinyDB;
    LoginResponse loginResponse;
    CustomEditText etApiSecret;
    CustomButton btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_settings);
        getSupportActionBar().hide();
        tinyDB = new TinyDB(this);
        // Parses the JSON kept under "LoginData"; the lines below call getUser() on the result, so
        // this screen expects a signed-in user to be stored.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        etApiSecret = findViewById(R.id.etApiSecret);
        btnSave = findViewById(R.id.btnSave);
        etApiSecret.setText(loginResponse.getUser().getApiSecret());

        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
        btnSave.setOnClickListener(view -> {
            // Whitespace-only input counts as empty, and the same trimmed text is what gets sent.
            if (etApiSecret.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Please enter API secret.", Toast.LENGTH_SHORT).show();
            } else {
                hideKeyboard(this);
                updateApiSecret(etApiSecret.getText().toString().trim());
            }
        });
    }

    private void updateApiSecret(String apiSecret) {
        ProgressDialog pd = createProgressDialog(this, "Saving...");
        // The session id is captured here so the success branch refreshes the login data for the
        // same session the request used.
        String sessionId = loginResponse.getUser().getApiSessionId();
        // Both values go as plain parts typed multipart/form-data, one RequestBody per parameter
        // of hitUpdateAPIKey.
        RequestBody session_id = RequestBody.create(MediaType.parse("multipart/form-data"), sessionId);
        RequestBody api_secret = RequestBody.create(MediaType.parse("multipart/form-data"), apiSecret);
        RetrofitClass.getInstance().getWebRequestsInstance().hitUpdateAPIKey(session_id, api_secret)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // Dismissed before any branch, so every reply, including a non-2xx one,
                        // closes the progress dialog.
                        pd.dismiss();
                        if (response.isSuccessful()) {
                            // A positive status other than 1 matches no branch, so the user sees
                            // only the progress dialog close.
                            if (response.body().getStatus() == 1) {
                                UpdateLoginData(sessionId, tinyDB);
                                Toast.makeText(APISettingsActivity.this, response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();
                            } else if (response.body().getStatus() == -402) {
                                sessionExpiredDialogBox(APISettingsActivity.this, tinyDB);
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), APISettingsActivity.this);
                            }
                        } else {
                            Toast.makeText(APISettingsActivity.this, "Internal server error.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        // Retrofit calls this on a network error or when the body can't be
                        // converted; the trace goes to the log and the user gets a connection
                        // toast.
                        t.printStackTrace();
                        pd.dismiss();
                        Toast.makeText(APISettingsActivity.this, "Can't connect to server.", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
