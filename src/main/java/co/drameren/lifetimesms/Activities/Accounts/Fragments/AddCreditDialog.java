/*
 * display() builds the dialog, stores the account id in its arguments and in static fields, and
 * shows it; onCreate restores those statics when the system recreates it. onCreateView inflates
 * the form, looks up the views and reads the stored login data, then wires the buttons and the
 * notification spinner. Add needs at least one credit field and calls addCreditAPI. That method
 * sends every field as trimmed text plus the chosen notification type. On status 1 it closes the
 * dialog before calling onRecordUpdate.
 */
package co.drameren.lifetimesms.Activities.Accounts.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.DeleteAccountResponse;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen dialog that sends a request to add SMS and/or voice credit, each with the number of
 * days it lasts, to one account, then notifies the caller through Listeners. The twin of
 * RemoveCreditDialog; its host must be a BaseActivity.
 */
public class AddCreditDialog extends DialogFragment {

    /**
     * Used as the fragment tag when display() shows the dialog.
     */
    public static final String TAG = "AddCreditDialog";
    private ImageView ivBack;
    private CustomTextView tvCancel;
    private CustomTextView tvAdd;
    private CustomEditText etSMSCredit;
    private CustomEditText etSMSExpiry;
    private CustomEditText etVoiceCredit;
    private CustomEditText etVoiceExpiry;
    private LoginResponse loginResponse;
    private TinyDB tinyDB;
    AppCompatSpinner spinnerNotifications;

    /**
     * "None" is sent as an empty string.
     */
    private String selectedNotificationState = "";

    /**
     * Static, as in RemoveCreditDialog: the latest display() call sets them.
     */
    private static int id;
    private static Listeners listeners;

    /**
     * Called only after the server reports status 1, once this dialog has been dismissed.
     */
    public interface Listeners {
        void onRecordUpdate();
    }

    public AddCreditDialog() {
    }

    /**
     * The id goes into the arguments, which survive recreation, and into the static id that
     * addCreditAPI reads. show() only schedules the fragment transaction, so the statics set after
     * it are already in place when onCreate runs.
     */
    public static AddCreditDialog display(FragmentManager fragmentManager, int Id, Listeners listener) {
        AddCreditDialog addCreditDialog = new AddCreditDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("id", Id);
        addCreditDialog.setArguments(arguments);
        addCreditDialog.show(fragmentManager, TAG);
        id = Id;
        listeners = listener;
        return addCreditDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the account comes back from the
            // arguments, and the listener is the screen that hosts the dialog now.
            id = requireArguments().getInt("id");
            // The cast throws ClassCastException if the host activity does not implement
            // Listeners.
            listeners = (Listeners) getActivity();
        }
        // Picks the full-screen theme; onStart also stretches the window to fill the screen.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.add_credit_dialog, container, false);
        init(view);
        clickListeners();
        return view;
    }

    private void init(View view) {
        // init runs from onCreateView, so the fragment is attached and getActivity() is a usable
        // context here.
        tinyDB = new TinyDB(getActivity());
        ivBack = view.findViewById(R.id.ivBack);
        etSMSCredit = view.findViewById(R.id.etSMSCredit);
        etSMSExpiry = view.findViewById(R.id.etSMSExpiry);
        etVoiceCredit = view.findViewById(R.id.etVoiceCredit);
        etVoiceExpiry = view.findViewById(R.id.etVoiceExpiry);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvAdd = view.findViewById(R.id.tvAdd);
        spinnerNotifications = view.findViewById(R.id.spinnerNotifications);
        // addCreditAPI reads the session id from this, so stored login data with a user is
        // required before Add is tapped.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
    }

    private void clickListeners() {
        ivBack.setOnClickListener(view -> dismiss());
        tvCancel.setOnClickListener(view -> dismiss());

        // The selection handler maps a spinner position back through this same list, so the
        // adapter and the handler must share it; for example, position 2 gives "Email".
        ArrayList<String> notificationsList = new ArrayList<>();
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");

        tvAdd.setOnClickListener(view -> {
            // Only one credit amount is required; blank expiry fields are still sent, as empty
            // strings.
            if (etSMSCredit.getText().toString().trim().isEmpty()
                    && etVoiceCredit.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Please Mention SMS Credit or Voice Credit!", Toast.LENGTH_SHORT).show();
            } else {
                addCreditAPI();
            }
        });

        spinnerNotifications.setAdapter(new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList));
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (notificationsList.get(position).equalsIgnoreCase("None")) {
                    selectedNotificationState = "";
                } else {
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
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the dialog window cover the screen; the null
            // check covers a fragment shown without a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Shows a progress dialog first. Each handled branch below dismisses it again.
     */
    public void addCreditAPI() {
        // The host must be a BaseActivity or this cast throws. It is captured once, so the
        // callbacks below use this reference rather than calling getActivity() after dismiss().
        BaseActivity host = (BaseActivity) getActivity();
        ProgressDialog progressDialog = BaseActivity.createProgressDialog(host, "Adding Credit...");
        // id + "" turns the static account id into the string parameter; for example, id 57 is
        // sent as "57".
        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitAddCreditInAccount(
                        loginResponse.getUser().getApiSessionId(),
                        id + "",
                        etSMSCredit.getText().toString().trim(),
                        etSMSExpiry.getText().toString().trim(),
                        etVoiceCredit.getText().toString().trim(),
                        etVoiceExpiry.getText().toString().trim(),
                        selectedNotificationState
                )
                .enqueue(new Callback<DeleteAccountResponse>() {
                    @Override
                    public void onResponse(Call<DeleteAccountResponse> call, Response<DeleteAccountResponse> response) {
                        // Closed first, so every reply branch, including a non-2xx one, removes
                        // the progress dialog.
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                // The dialog is dismissed before the host is told to refresh; the
                                // toast uses host because this fragment is being removed.
                                dismiss();
                                listeners.onRecordUpdate();
                                Toast.makeText(host, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                            } else if (response.body().getStatus() == -402) {
                                // -402 opens the session-expired dialog; a positive status other
                                // than 1 shows nothing and leaves the form open.
                                host.sessionExpiredDialogBox(host, tinyDB);
                            } else if (response.body().getStatus() < 0) {
                                host.errorsDialog(response.body().getMessage(), host);
                            }
                        } else {
                            Toast.makeText(host, "Internal server error.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<DeleteAccountResponse> call, Throwable t) {
                        // Network or conversion failure: the trace is logged, the user gets a
                        // toast and the progress dialog is closed.
                        t.printStackTrace();
                        Toast.makeText(host, "Can't connect to server.", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
    }
}
