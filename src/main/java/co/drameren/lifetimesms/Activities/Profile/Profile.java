/*
 * Read-only profile screen that reloads the cached login JSON from TinyDB, shows the avatar
 * through Glide with the user's fields, and opens EditPrifile from the edit icon. Tapping the
 * avatar opens a bottom sheet to view it full size or pick a new one. Picking runs a chain:
 * permissionAccess asks for read then write storage permission, onRequestPermissionsResult calls
 * permissionAccess again after each grant, and once both are held the image picker starts.
 * onActivityResult takes the chosen image and sendToServer uploads it as multipart; on success the
 * user is logged out and sent to the Login screen with the back stack cleared.
 */
package co.drameren.lifetimesms.Activities.Profile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.UpdateProfileResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.PhotoFullPopupWindow;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.bumptech.glide.Glide;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.github.abdularis.civ.CircleImageView;
import com.google.gson.Gson;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertTheme;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profile extends BaseActivity {

    ImageView ivBack, ivEdit;
    TinyDB tinyDB;
    LoginResponse loginResponse;

    CircleImageView civProfile;

    CustomTextView tvSmsCreditExpiry, tvName, tvPhone, tvEmail, tvAddress, tvNotifications, tvVoiceCreditExpiryDate, tvUsername;

    /**
     * Shared by both storage permission requests and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE, writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Path of the last picked image, kept so the upload's success callback can load the local file
     * into the avatar view.
     */
    String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_new);
        getSupportActionBar().hide();
        init();
        clickListeners();
    }

    /**
     * On first launch init runs twice, since onResume follows onCreate; the second pass repeats
     * the same lookups and loads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Shows what the edit screen saved when returning from it.
        init();
    }

    private void init() {
        ivBack = findViewById(R.id.ivBack);
        ivEdit = findViewById(R.id.ivEdit);
        tinyDB = new TinyDB(this);
        // Parsed again on each call, so values EditPrifile saved under "LoginData" show up here.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);

        civProfile = findViewById(R.id.civProfile);
        tvSmsCreditExpiry = findViewById(R.id.tvSmsCreditExpiry);

        tvName = findViewById(R.id.tvName);
        tvPhone = findViewById(R.id.tvPhone);
        tvEmail = findViewById(R.id.tvEmail);
        tvAddress = findViewById(R.id.tvAddress);
        tvNotifications = findViewById(R.id.tvNotifications);
        tvVoiceCreditExpiryDate = findViewById(R.id.tvVoiceCreditExpiryDate);
        tvUsername = findViewById(R.id.tvUsername);


        // The avatar URL is the portal's avatars folder with the stored file name appended.
        Glide.with(this)
                .load(RetrofitClass.portalUrl("public/asset/files/avatars/") + loginResponse.getUser().getAvatar())
                .into(civProfile);

        // A null expiry date is shown as "Unlimited", as on the edit screen.
        if (loginResponse.getUser().getSmsExpiryDate() != null) {
            tvSmsCreditExpiry.setText(loginResponse.getUser().getSmsExpiryDate() + "");
        } else {
            tvSmsCreditExpiry.setText("Unlimited");
        }
        if (loginResponse.getUser().getMinutesExpiryDate() != null) {
            tvVoiceCreditExpiryDate.setText(loginResponse.getUser().getMinutesExpiryDate() + "");
        } else {
            tvVoiceCreditExpiryDate.setText("Unlimited");
        }
        // Appending "" turns each value into a string, so a null field would show as "null".
        tvName.setText(loginResponse.getUser().getName() + "");
        tvPhone.setText(loginResponse.getUser().getPhone() + "");
        tvEmail.setText(loginResponse.getUser().getEmail() + "");
        tvAddress.setText(loginResponse.getUser().getAddress() + "");
        tvUsername.setText(loginResponse.getUser().getUsername() + "");

        // Codes 1, 2 and 3 map to daily, weekly and monthly; any other value leaves whatever text
        // the view already held.
        if (loginResponse.getUser().getStatsNotification() == 1) {
            tvNotifications.setText("Daily");
        } else if (loginResponse.getUser().getStatsNotification() == 2) {
            tvNotifications.setText("Weekly");
        } else if (loginResponse.getUser().getStatsNotification() == 3) {
            tvNotifications.setText("Monthly");
        }

    }

    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Returning from the edit screen triggers onResume, which reloads the saved values.
        ivEdit.setOnClickListener(view -> startActivity(new Intent(this, EditPrifile.class)));
        civProfile.setOnClickListener(view -> {

            // Bottom sheet with two actions: view the current picture full size, or pick a new
            // one.
            AlertView alertView = new AlertView("Profile Picture", "", AlertStyle.BOTTOM_SHEET);
            alertView.addAction(new AlertAction("View Profile Picture", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {
                    // The full-size view opens only when the avatar file name does not contain
                    // "default.png", so the placeholder picture is never enlarged.
                    if (!loginResponse.getUser().getAvatar().contains("default.png")) {
                        Log.e("imagePath", RetrofitClass.portalUrl("public/asset/files/avatars/") + loginResponse.getUser().getAvatar());
                        // The popup gets the avatar view and the same URL that init passes to
                        // Glide.
                        PhotoFullPopupWindow photoFullPopupWindow = new PhotoFullPopupWindow(Profile.this, R.layout.popup_photo_full, civProfile, RetrofitClass.portalUrl("public/asset/files/avatars/") + loginResponse.getUser().getAvatar(), null);
                    }
                }
            }));

            alertView.addAction(new AlertAction("Select new Profile Picture", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {
                    // Starts the permission chain, which ends in the image picker once both
                    // permissions are granted.
                    permissionAccess();
                }
            }));
            alertView.setTheme(AlertTheme.LIGHT);
            alertView.show(this);
        });
    }

    /**
     * Requests at most one missing permission per call, read before write; the grant callback
     * calls back in, so two grants in a row reach the picker without another tap.
     */
    final void permissionAccess() {
        if (!checkPermission(readStoragePermission)) {
            Log.e("TAG", readStoragePermission);
            requestPermission(readStoragePermission);
        } else if (!checkPermission(writeStoragePermission)) {
            Log.e("TAG", writeStoragePermission);
            requestPermission(writeStoragePermission);
        } else {

            // Starts a single-image gallery picker with a camera tile; the picked image comes back
            // through onActivityResult.
            ImagePicker.create(this)
                    .returnMode(ReturnMode.GALLERY_ONLY) // set whether pick and / or camera action should return immediate result or not.
                    .folderMode(false) // set folder mode
                    .toolbarImageTitle("Select Profile Picture") // image selection title
                    .toolbarArrowColor(getResources().getColor(R.color.colorWhite)) // Toolbar 'up' arrow color
                    .includeVideo(false) // don't show videos in the picker
                    .single().showCamera(true) // show camera
                    .imageDirectory(".LifetimeSMS")   // directory name for captured image
                    .theme(R.style.ef_BaseTheme)
                    .enableLog(true) // enable logging
                    .start();
        }
    }

    /**
     * True only when the permission is granted right now.
     */
    private boolean checkPermission(String per) {
        int result = ContextCompat.checkSelfPermission(this, per);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Repeats the check from permissionAccess, so the system dialog is requested only for a
     * permission still missing; every request uses PERMISSION_REQUEST_CODE.
     */
    private void requestPermission(String per) {
        if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{per}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    Log.e("TAG", "val " + grantResults[0]);
                }
                // Only the first result is read because each request carries one permission; an
                // empty result array, as when the request is interrupted, counts as a denial and
                // shows the long toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionAccess();
                } else {
                    Toast.makeText(this, "The app was not allowed permission. Hence, it cannot function properly. Please consider granting it this permission.", Toast.LENGTH_LONG).show();
                }

                break;
        }
        // The superclass is called after handling, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // shouldHandle filters out results that are not from the image picker, so other requests
        // pass straight to the superclass.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            // The dialog is created before the connection check, so the offline branch has to
            // dismiss it itself.
            ProgressDialog pd = createProgressDialog(this, "Updating profile picture...");


            // The picker was started in single mode, so the first image is the only one needed.
            Image image = ImagePicker.getFirstImageOrNull(data);

            Log.e("SELECTED_PATH", image.getPath());
            String path = image.getPath();
            // The URI form is built only for the log line below.
            String uri = Uri.fromFile(new File(image.getPath())) + "";

            Log.e("SELECTED_URI", "" + uri);

            // Stored in the field so the upload callback can show the same file once the server
            // accepts it.
            imagePath = image.getPath();

            // Without a connection the upload is skipped and the user told so.
            if (isConnected(this)) {
                sendToServer(path, pd);
            } else {
                pd.dismiss();
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Builds the multipart request: the image goes as the "avatar" part named after the file, and
     * the session id as a plain part; only these two are passed to hitUpdateProfilePic.
     */
    private void sendToServer(String path, ProgressDialog pd) {
        File file = new File(path);

        MultipartBody.Part fd = MultipartBody.Part.createFormData("avatar", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));

        RequestBody session_id = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getName());
        RequestBody username = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getUsername());
        RequestBody email = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getEmail());
        RequestBody phone = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getPhone());
        RequestBody currentPassword = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody newPassword = RequestBody.create(MediaType.parse("multipart/form-data"), "");

        Call<UpdateProfileResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitUpdateProfilePic(session_id, fd);
        call.enqueue(new Callback<UpdateProfileResponse>() {
            @Override
            public void onResponse(Call<UpdateProfileResponse> call, Response<UpdateProfileResponse> response) {
                if (response.isSuccessful()) {
                    // On success the new picture is shown from the local path, then the user is
                    // logged out and sent to Login.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(Profile.this, "Profile Pic has been updated", Toast.LENGTH_SHORT).show();
                        pd.dismiss();

                        Glide.with(Profile.this).load(imagePath).into(civProfile);

                        // Clears the logged-in flag; UserData is removed unless the
                        // FingerPrintEnabled flag is set, in which case it is kept.
                        tinyDB.putBoolean("LoggedIn", false);
                        if (!(tinyDB.getBoolean(Constants.FingerPrintEnabled))) {
                            tinyDB.remove("UserData");
                        }
                        // CLEAR_TOP together with finishAffinity closes this task's activities, so
                        // Back cannot return to the profile.
                        Intent intent = new Intent(Profile.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finishAffinity();
                    } else if (response.body().getStatus() == -402) {
                        pd.dismiss();
                        sessionExpiredDialogBox(Profile.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), Profile.this);
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    // Unlike the edit screen, a non-success HTTP code here shows a toast and
                    // closes the dialog.
                    Toast.makeText(Profile.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<UpdateProfileResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                Toast.makeText(Profile.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
