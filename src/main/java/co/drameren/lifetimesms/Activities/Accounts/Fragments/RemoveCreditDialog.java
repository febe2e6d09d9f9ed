/*
 * A full-screen dialog that removes SMS and/or voice credit from one account. display() stores the
 * account id and a callback, then shows the dialog. The view is inflated and wired in onCreateView
 * via init() and clickListeners(). Tapping tvAdd checks that at least one credit field is filled
 * and calls addCreditAPI(). That method sends both trimmed credit values and the chosen
 * notification mode, and branches on the response status: success closes the dialog and notifies
 * the listener, -402 opens the session-expired prompt, and other negative codes list the server
 * messages. The stored login JSON supplies the session id for the call.
 */
package co.drameren.lifetimesms.Activities.Accounts.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
import co.drameren.lifetimesms.Models.DeleteAccountResponse;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoveCreditDialog extends DialogFragment {


    public static final String TAG = "CreateMaskDialog";
    private ImageView ivBack;
    private CustomTextView tvCancel;
    private CustomTextView tvAdd;
    private CustomEditText etSMSCredit;
    private CustomEditText etVoiceCredit;
    private LoginResponse loginResponse;
    private TinyDB tinyDB;
    private View view;
    NotificationsSpinnerAdapter notificationsSpinnerAdapter;
    AppCompatSpinner spinnerNotifications;

    /**
     * Notification mode sent with the request. It starts as "None", but once the spinner reports a
     * selection, "None" is stored as an empty string and the other choices are sent as their
     * labels.
     */
    private String selectedNotificationState = "None";




    /**
     * Static, so the latest display() call sets the id and callback seen by every instance, and
     * they outlive any one dialog.
     */
    private static int id;
    private static Listeners listeners;

    public interface Listeners {
        void onRecordUpdate();
    }

    public RemoveCreditDialog() {
    }

    /**
     * The id goes into the arguments before show() so that onCreate can read it back when the
     * system recreates the dialog; the static fields cover the normal path.
     */
    public static RemoveCreditDialog display(FragmentManager fragmentManager, int Id, Listeners listener) {
        RemoveCreditDialog removeCreditDialog = new RemoveCreditDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("id", Id);
        removeCreditDialog.setArguments(arguments);
        removeCreditDialog.show(fragmentManager, TAG);
        id = Id;
        listeners = listener;
        return removeCreditDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the account comes back from the
            // arguments, and the listener is the screen that hosts the dialog now.
            id = requireArguments().getInt("id");
            // The host activity must implement Listeners here, or this cast throws
            // ClassCastException.
            listeners = (Listeners) getActivity();
        }
        // DialogFragment applies the style only if it is set before the dialog is created, which
        // is why it is set in onCreate.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.remove_credit_dialog, container, false);

        init(view);
        clickListeners(view);
        return view;
    }


    private void init(View view) {
        tinyDB = new TinyDB(getActivity());
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        etSMSCredit = (CustomEditText) view.findViewById(R.id.etSMSCredit);
        etVoiceCredit = (CustomEditText) view.findViewById(R.id.etVoiceCredit);
        tvCancel = (CustomTextView) view.findViewById(R.id.tvCancel);
        tvAdd = (CustomTextView) view.findViewById(R.id.tvAdd);
        Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");


        // The session id for the API call comes from this parsed "LoginData" entry, so the user
        // must have logged in before the dialog opens.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        tvCancel = (CustomTextView) view.findViewById(R.id.tvCancel);
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        spinnerNotifications = (AppCompatSpinner) view.findViewById(R.id.spinnerNotifications);


    }

    private void clickListeners(View view) {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Spinner positions follow this order (0 None, 1 SMS, 2 Email, 3 Both), and onItemSelected
        // looks labels up by that position.
        ArrayList<String> notificationsList = new ArrayList<>();
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only both fields being blank is rejected. For example, SMS "50" with voice blank
                // is accepted, and an empty string is sent for voice.
                if (etSMSCredit.getText().toString().trim().isEmpty()
                        && etVoiceCredit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Mention SMS Credit or Voice Credit!", Toast.LENGTH_SHORT).show();
                } else {
                    addCreditAPI();
                }
            }
        });

        notificationsSpinnerAdapter = new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList);
        spinnerNotifications.setAdapter(notificationsSpinnerAdapter);
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is compared case-insensitively and becomes an empty string, so the
                // server receives no mode instead of the word "None".
                if (notificationsList.get(position).equalsIgnoreCase("None")){
                    selectedNotificationState = "";
                }else {
                    selectedNotificationState = notificationsList.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedNotificationState = "";
            }
        });





    }


    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // getDialog() can return null, for example when the fragment is not shown as a dialog. The
        // window is resized here because it exists by onStart, which stretches it to full screen
        // and adds the slide animation.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

        }
    }

    /**
     * Time of the last accepted tap on the session-expired Yes button, read from elapsedRealtime.
     */
    public long mLastClickTime = 0;

    /**
     * Builds a prompt with no title that cannot be cancelled. No closes both the prompt and this
     * fragment. Yes logs the user out and opens Login.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);
        CustomButton btnYes = (CustomButton) dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = (CustomButton) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // For example, a tap at 5000 ms is accepted and recorded, and a second tap at 5600
                // ms is dropped because the gap of 600 ms is under 1000 ms.
                mLastClickTime = SystemClock.elapsedRealtime();
                // Marks the user as logged out. Saved "UserData" is kept only when fingerprint
                // login is enabled, presumably so that sign-in can use it again.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent intent = new Intent(context, Login.class);
                // CLEAR_TOP brings back an existing Login instance in the task and finishes the
                // activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the trimmed SMS and voice credit text, so either may be empty, together with the
     * account id as a string and the notification mode. Every branch of the callback dismisses the
     * progress dialog it opens.
     */
    public void addCreditAPI() {
        // Shown before the request is queued and not cancelable, so the user cannot send a second
        // request while this one is pending.
        ProgressDialog progressDialog = createProgressDialog(getActivity(), "Removing Credit...");
        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitRemoveCreditFromAccount(
                        loginResponse.getUser().getApiSessionId(),
                        id+"",
                        etSMSCredit.getText().toString().trim(),
                        etVoiceCredit.getText().toString().trim(),
                        selectedNotificationState
                )
                .enqueue(new Callback<DeleteAccountResponse>() {
                    @Override
                    public void onResponse(Call<DeleteAccountResponse> call, Response<DeleteAccountResponse> response) {
                        if (response.isSuccessful()) {
                            // Status 1 means success: the progress dialog and this fragment close,
                            // the caller refreshes through onRecordUpdate, and the first server
                            // message is shown in a toast.
                            if (response.body().getStatus() == 1) {
                                progressDialog.dismiss();
                                dismiss();
                                listeners.onRecordUpdate();
                                Toast.makeText(getActivity(), "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                            } else if (response.body().getStatus() == -402) {
                                sessionExpiredDialogBox(getActivity(), tinyDB);
                                progressDialog.dismiss();
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), getActivity());
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<DeleteAccountResponse> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Shows each string in a RecyclerView inside a dialog that cannot be cancelled, so only Ok
     * closes it.
     */
    public void errorsDialog(ArrayList<String> strings, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = (CustomButton) dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = (RecyclerView) dialog.findViewById(R.id.rvErrors);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(strings, context);
        rvErrors.setLayoutManager(linearLayoutManager);
        rvErrors.setAdapter(adapterErrors);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a progress dialog with a transparent background and a custom layout showing Message.
     * The caller owns it and must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String Message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        // If the context's window is already gone, show() throws BadTokenException, which is
        // ignored. The dialog is still set up and returned, though it does not appear.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView text = (CustomTextView) dialog.findViewById(R.id.text);
        text.setText(Message);
        return dialog;
    }

    /**
     * Hides the soft keyboard using the window token of the given view, so that view must be
     * attached to a window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns false for null or empty input; otherwise the whole text must match Android's
     * EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

}
