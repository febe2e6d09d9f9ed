/*
 * Profile edit screen: init fills the form from the login JSON cached in TinyDB, the update
 * button's listener checks the fields in a fixed order and shows a toast for the first failure,
 * and updateProfile sends every field plus the chosen notification period through Retrofit. The
 * password fields are optional as a group: if all three are empty the request goes out with empty
 * strings, but once any one has text all three are checked. A status of 1 writes the returned user
 * back into the cached login JSON and closes the screen, -402 opens the session-expired dialog,
 * and other negative statuses show the server message.
 */
package co.drameren.lifetimesms.Activities.Profile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.UpdateProfileResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPrifile extends BaseActivity {
    ImageView ivBack;
    /**
     * Parsed copy of the cached login data; updateProfile reads its session id from it and, on
     * success, replaces its user before saving it back.
     */
    LoginResponse loginResponse;
    TinyDB tinyDB;

    CustomTextView tvSmsCreditExpiry, tvVoiceCreditExpiry;
    CustomEditText etName, etUsername, etEmail, etPhone, etAddress, etCurrentPassword, etNewPassword, etRepeatNewPassword;
    RadioButton rbDaily, rbWeekly, rbMonthly;
    RadioGroup rgNotifications;

    CustomButton btnUpdateProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_prifile);
        // The layout supplies its own back image, which finishes the screen in clickListeners.
        getSupportActionBar().hide();
        init();
        clickListeners();
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        // The cached login JSON is parsed again each time this screen opens. A successful update
        // writes the new user back to it.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        etName = findViewById(R.id.etName);
        etUsername = findViewById(R.id.etUsername);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        etAddress = findViewById(R.id.etAddress);
        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etRepeatNewPassword = findViewById(R.id.etRepeatNewPassword);

        tvSmsCreditExpiry = findViewById(R.id.tvSmsCreditExpiry);
        tvVoiceCreditExpiry = findViewById(R.id.tvVoiceCreditExpiry);

        rgNotifications = findViewById(R.id.rgNotifications);

        rbDaily = findViewById(R.id.rbDaily);
        rbWeekly = findViewById(R.id.rbWeekly);
        rbMonthly = findViewById(R.id.rbMonthly);

        // A null expiry date is shown as "Unlimited"; any other value is shown as its string form.
        if (loginResponse.getUser().getSmsExpiryDate() != null) {
            tvSmsCreditExpiry.setText(loginResponse.getUser().getSmsExpiryDate() + "");
        } else {
            tvSmsCreditExpiry.setText("Unlimited");
        }
        if (loginResponse.getUser().getMinutesExpiryDate() != null) {
            tvVoiceCreditExpiry.setText(loginResponse.getUser().getMinutesExpiryDate() + "");
        } else {
            tvVoiceCreditExpiry.setText("Unlimited");
        }
        // Appending "" turns each value into a string, so a null field would appear as the text
        // "null".
        etName.setText(loginResponse.getUser().getName() + "");
        etPhone.setText(loginResponse.getUser().getPhone() + "");
        etEmail.setText(loginResponse.getUser().getEmail() + "");
        etAddress.setText(loginResponse.getUser().getAddress() + "");
        etUsername.setText(loginResponse.getUser().getUsername() + "");

        // Notification codes are 1 for daily, 2 for weekly and 3 for monthly, the same codes
        // updateProfile sends; any other value leaves the buttons as the layout set them.
        if (loginResponse.getUser().getStatsNotification() == 1) {
            rbDaily.setChecked(true);
            rbWeekly.setChecked(false);
            rbMonthly.setChecked(false);
        } else if (loginResponse.getUser().getStatsNotification() == 2) {
            rbDaily.setChecked(false);
            rbWeekly.setChecked(true);
            rbMonthly.setChecked(false);
        } else if (loginResponse.getUser().getStatsNotification() == 3) {
            rbDaily.setChecked(false);
            rbWeekly.setChecked(false);
            rbMonthly.setChecked(true);
        }

        btnUpdateProfile = findViewById(R.id.btnUpdateProfile);

    }

    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first failure, so each tap shows at
                // most one toast; for example an empty name hides every later problem.
                if (etName.getText().toString().isEmpty()) {
                    Toast.makeText(EditPrifile.this, "Name can't be empty", Toast.LENGTH_SHORT).show();
                } else if (etUsername.getText().toString().isEmpty()) {
                    Toast.makeText(EditPrifile.this, "Username can't be empty", Toast.LENGTH_SHORT).show();
                } else if (etEmail.getText().toString().isEmpty()) {
                    Toast.makeText(EditPrifile.this, "Email can't be empty", Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(etEmail.getText().toString())) {
                    Toast.makeText(EditPrifile.this, "Invalid Email Address", Toast.LENGTH_SHORT).show();
                } else if (etPhone.getText().toString().isEmpty()) {
                    Toast.makeText(EditPrifile.this, "Phone number can't be empty", Toast.LENGTH_SHORT).show();
                } else if (etAddress.getText().toString().isEmpty()) {
                    Toast.makeText(EditPrifile.this, "Address can't be empty", Toast.LENGTH_SHORT).show();
                } else if (!etCurrentPassword.getText().toString().isEmpty() || !etNewPassword.getText().toString().isEmpty() || !etRepeatNewPassword.getText().toString().isEmpty()) {
                    if (etCurrentPassword.getText().toString().isEmpty()) {
                        Toast.makeText(EditPrifile.this, "Current Password can't be empty", Toast.LENGTH_SHORT).show();
                    } else if (etNewPassword.getText().toString().isEmpty()) {
                        Toast.makeText(EditPrifile.this, "New Password can't be empty", Toast.LENGTH_SHORT).show();
                    } else if (etNewPassword.getText().toString().length() < 6) {
                        Toast.makeText(EditPrifile.this, "New Password can't be less than 6 characters", Toast.LENGTH_SHORT).show();
                    } else if (etRepeatNewPassword.getText().toString().isEmpty()) {
                        Toast.makeText(EditPrifile.this, "Repeat New Password can't be empty", Toast.LENGTH_SHORT).show();
                    } else if (etRepeatNewPassword.getText().toString().length() < 6) {
                        Toast.makeText(EditPrifile.this, "Repeat New Password can't be less than 6 characters", Toast.LENGTH_SHORT).show();
                    } else if (!etNewPassword.getText().toString().equals(etRepeatNewPassword.getText().toString())) {
                        Toast.makeText(EditPrifile.this, "New Password can't be different", Toast.LENGTH_SHORT).show();
                    } else {
                        // The progress dialog is created before the request and handed to
                        // updateProfile, whose callbacks dismiss it.
                        ProgressDialog pd = createProgressDialog(EditPrifile.this, "Updating Profile..");
                        updateProfile(pd);
                    }
                } else {
                    // All three password fields are empty here, so the request carries empty
                    // password strings.
                    ProgressDialog pd = createProgressDialog(EditPrifile.this, "Updating Profile..");
                    updateProfile(pd);
                }
            }
        });
    }

    /**
     * Reads the radio group and the form at call time and sends them with the cached session id;
     * the result arrives later on the Retrofit callback.
     */
    private void updateProfile(ProgressDialog pd) {
        String notification;

        // Maps the checked button back to the codes init reads: daily gives "1", weekly "2", and
        // anything else, including no selection (id -1), gives "3".
        if (rgNotifications.getCheckedRadioButtonId() == rbDaily.getId()) {
            notification = "1";
        } else if (rgNotifications.getCheckedRadioButtonId() == rbWeekly.getId()) {
            notification = "2";
        } else {
            notification = "3";
        }

        // Arguments go in the order the web request method declares: session id, name, username,
        // email, phone, address, notification code, then the three password fields.
        Call<UpdateProfileResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitUpdateProfile(loginResponse.getUser().getApiSessionId(), etName.getText().toString(), etUsername.getText().toString(), etEmail.getText().toString(), etPhone.getText().toString(), etAddress.getText().toString(), notification, etCurrentPassword.getText().toString(), etNewPassword.getText().toString(), etRepeatNewPassword.getText().toString());
        call.enqueue(new Callback<UpdateProfileResponse>() {
            @Override
            public void onResponse(Call<UpdateProfileResponse> call, Response<UpdateProfileResponse> response) {
                // Only a successful HTTP response is handled; other HTTP codes skip every branch
                // below, including the dismiss calls.
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        Toast.makeText(EditPrifile.this, "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                        // Only the user inside the cached response is replaced, so the rest of the
                        // login data is kept; saving under the same "LoginData" key lets Profile
                        // show the new values when it resumes.
                        loginResponse.setUser(response.body().getUser());
                        tinyDB.putString("LoginData", new Gson().toJson(loginResponse));
                        finish();
                    } else if (response.body().getStatus() == -402) {
                        pd.dismiss();
                        sessionExpiredDialogBox(EditPrifile.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        pd.dismiss();
                        errorsDialog(response.body().getMessage(), EditPrifile.this);
                    } else {
                        pd.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateProfileResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                Toast.makeText(EditPrifile.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Null or empty input returns false before the Android email pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
