package co.drameren.lifetimesms.BaseClasses;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Models.Account;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parent of the app's screens: the shared session, error and progress dialogs, and helpers for
 * the stored login data.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Time of the last accepted tap, for ignoring double taps.
     */
    protected long mLastClickTime = 0;

    /**
     * The open upload dialog, moved on by updateProgressinProgressDialog.
     */
    private static ProgressDialog uploadingDialog;

    @Override
    protected void onDestroy() {
        if (uploadingDialog != null && uploadingDialog.getContext() instanceof ContextWrapper
                && ((ContextWrapper) uploadingDialog.getContext()).getBaseContext() == this) {
            uploadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Not cancelable. Yes signs out and opens Login; No closes the app's screens.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);
        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishAffinity();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted one are ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                tinyDB.putBoolean("LoggedIn", false);
                // Stored user data is kept only when fingerprint login is enabled.
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent intent = new Intent(context, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                dialog.dismiss();
                finishAffinity();
            }
        });
        dialog.show();
    }

    /**
     * For a send that got an HTTP error or a status it does not handle: closes the progress, shows
     * the send button again and says so.
     */
    public void sendFailed(ProgressDialog pd, View btnSend) {
        pd.dismiss();
        btnSend.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows every message as a row of a list. Not cancelable, so only OK closes it.
     */
    public void errorsDialog(ArrayList<String> errors, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);
        rvErrors.setLayoutManager(new LinearLayoutManager(context));
        rvErrors.setAdapter(new AdapterErrors(errors, context));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns the dialog already shown and not cancelable; the caller dismisses it. show() comes
     * before setContentView because a ProgressDialog builds its own content when first shown.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView text = dialog.findViewById(R.id.text);
        text.setText(message);
        return dialog;
    }

    /**
     * A shown, not cancelable dialog with a bar from 0 to 100 that
     * updateProgressinProgressDialog moves on.
     */
    public static ProgressDialog createUploadingProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(message);
        dialog.setMax(100);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        uploadingDialog = dialog;
        return dialog;
    }

    /**
     * Shows done of total parts as a percentage on the open upload dialog.
     */
    public static void updateProgressinProgressDialog(int total, int done) {
        if (uploadingDialog != null) {
            uploadingDialog.setProgress(done * 100 / total);
        }
    }

    /**
     * Fetches the signed-in user's current data (masks, templates, voices, files) and stores it
     * as "LoginData". The stored user is kept when the reply has none. Failures leave it as it was.
     */
    public static void UpdateLoginData(String sessionId, TinyDB tinyDB) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitUpdatedUserData(sessionId)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful() && response.body().getStatus() == 1) {
                            LoginResponse loginResponse = response.body();
                            if (loginResponse.getUser() == null) {
                                loginResponse.setUser(new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class).getUser());
                            }
                            tinyDB.putString("LoginData", new Gson().toJson(loginResponse));
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Adds account to the stored selection, or replaces the stored entry with the same id.
     */
    public static void updateSelectedAccountsListInDB(TinyDB tinyDB, Account account) {
        ArrayList<Account> list = tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS);
        removeById(list, account);
        list.add(account);
        tinyDB.putSelectedAccountsList(Constants.SELECTED_ACCOUNTS, list);
    }

    /**
     * Drops the stored entry with account's id from the selection.
     */
    public static void removeOneSelectedAccountFromDB(TinyDB tinyDB, Account account) {
        ArrayList<Account> list = tinyDB.getSelectedAccountsList(Constants.SELECTED_ACCOUNTS);
        removeById(list, account);
        tinyDB.putSelectedAccountsList(Constants.SELECTED_ACCOUNTS, list);
    }

    /**
     * Deletes the chunk files an upload wrote beside the user's file, once the upload is over.
     */
    public static void deleteFiles(ArrayList<File> files) {
        for (File file : files) {
            file.delete();
        }
    }

    public static void removeById(ArrayList<Account> list, Account account) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId().equals(account.getId())) {
                list.remove(i);
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
