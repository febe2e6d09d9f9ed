/*
 * display() shows the dialog and sets the static host activity, the listener and an empty
 * shared_data; onCreate takes them from the host activity when the system recreates it.
 * onCreateView reads the login data, clears the stored account selection, then wires the form. The
 * radio groups and the spinner keep access_level, group_type and selectedNotificationState
 * current. The user row opens SelectUsersDialog, and the picked users come back through the static
 * tvAsignUsers and shared_data. Create checks the name, shows a progress dialog and calls
 * createGroup, which posts all these values and reports success through ClickListeners.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen dialog that takes a new group's name, private or shared type, access level,
 * notification type and users, and posts it. The twin of EditGroupDialog.
 */
public class CreateGroupDialog extends DialogFragment {

    public static final String TAG = "CreateGroupDialog";
    /**
     * Passed on to SelectUsersDialog from the user row; being static, the latest display() call or
     * a recreation decides which activity it is.
     */
    private static AppCompatActivity mActivity;
    private static ClickListeners clickListeners;
    CustomEditText etName;
    private CustomTextView tvCreate, tvCancel;
    private ImageView ivBack;
    RadioButton rbPrivate, rbShared;
    RadioButton rbNone, rbRead, rbWrite, rbProtected;
    RadioGroup rgAccessLevel, rgGroupType;
    private TinyDB tinyDB;
    private LoginResponse loginResponse;
    private ProgressDialog pd;
    /**
     * Sent unchanged when the user never touches the radio groups; "0" is the value the listeners
     * below give to None and to a private group.
     */
    String access_level = "0";
    String group_type = "0";
    private String selectedNotificationState = "";
    AppCompatSpinner spinnerNotifications;
    /**
     * Static, so AdapterUsers can write the picked users' count here and their
     * [{"access_level","user_id"}] JSON into shared_data.
     */
    public static CustomTextView tvAsignUsers;
    public static String shared_data = "";

    /**
     * show() only schedules the fragment transaction, so the statics set after it are in place
     * before onCreate and onCreateView run.
     */
    public static CreateGroupDialog display(FragmentManager fragmentManager, AppCompatActivity mActivity, ClickListeners clickListeners) {
        CreateGroupDialog dialog = new CreateGroupDialog();
        dialog.show(fragmentManager, TAG);
        CreateGroupDialog.mActivity = mActivity;
        CreateGroupDialog.clickListeners = clickListeners;
        // A new group starts with no users.
        shared_data = "";
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the screen that hosts the dialog now
            // is the one it reports to.
            mActivity = (AppCompatActivity) getActivity();
            // Both casts throw ClassCastException unless the host activity is an AppCompatActivity
            // that implements ClickListeners.
            clickListeners = (ClickListeners) getActivity();
        }
        // Selects the full-screen theme; onStart stretches the window as well.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.create_group_dialog, container, false);
        init(view);
        clickListeners(view);
        return view;
    }

    private void init(View view) {
        tinyDB = new TinyDB(getActivity());
        // createGroup reads the session id from this, so stored login data with a user is needed.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        // The user picker preselects the stored accounts; a new group has none.
        tinyDB.remove(Constants.SELECTED_ACCOUNTS);
        tvCreate = view.findViewById(R.id.tvCreate);
        tvCancel = view.findViewById(R.id.tvCancel);
        ivBack = view.findViewById(R.id.ivBack);
        spinnerNotifications = view.findViewById(R.id.spinnerNotifications);
        tvAsignUsers = view.findViewById(R.id.tvAsignUsers);
        etName = view.findViewById(R.id.etName);
        rbPrivate = view.findViewById(R.id.rbPrivate);
        rbShared = view.findViewById(R.id.rbShared);
        rbNone = view.findViewById(R.id.rbNone);
        rbRead = view.findViewById(R.id.rbRead);
        rbWrite = view.findViewById(R.id.rbWrite);
        rbProtected = view.findViewById(R.id.rbProtected);
        rgAccessLevel = view.findViewById(R.id.rgAccessLevel);
        rgGroupType = view.findViewById(R.id.rgGroupType);
    }

    private void clickListeners(View v) {
        ArrayList<String> notificationsList = new ArrayList<>();
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");
        tvCancel.setOnClickListener(view -> dismiss());
        ivBack.setOnClickListener(view -> dismiss());
        tvCreate.setOnClickListener(view -> {
            // The name is checked and sent as typed, without trimming.
            if (etName.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), "Please Enter Name", Toast.LENGTH_SHORT).show();
            } else {
                // pd is a field, created anew on each tap before createGroup, because the
                // asynchronous callback is what dismisses it.
                pd = BaseActivity.createProgressDialog(getActivity(), "Creating group...");
                createGroup(etName.getText().toString());
            }
        });

        spinnerNotifications.setAdapter(new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList));
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "None" is sent to the server as an empty string.
                if (notificationsList.get(i).equalsIgnoreCase("None")) {
                    selectedNotificationState = "";
                } else {
                    selectedNotificationState = notificationsList.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedNotificationState = "";
            }
        });

        // Maps each radio id to the access level sent: None 0, Read 1, Write 2, Protected 3; any
        // other id leaves the value as it was.
        rgAccessLevel.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == rbNone.getId()) {
                access_level = "0";
            } else if (i == rbRead.getId()) {
                access_level = "1";
            } else if (i == rbWrite.getId()) {
                access_level = "2";
            } else if (i == rbProtected.getId()) {
                access_level = "3";
            }
        });

        // A private group hides notification type, access level, dividers and the user row;
        // shared shows them.
        rgGroupType.setOnCheckedChangeListener((radioGroup, i) -> {
            // Any checked id other than rbShared counts as private; for example, rbPrivate gives
            // "0" and hides the shared-only rows.
            group_type = i == rbShared.getId() ? "1" : "0";
            int visibility = i == rbShared.getId() ? View.VISIBLE : View.GONE;
            v.findViewById(R.id.llNotificationType).setVisibility(visibility);
            v.findViewById(R.id.llAccessLevel).setVisibility(visibility);
            v.findViewById(R.id.divider1).setVisibility(visibility);
            v.findViewById(R.id.divider2).setVisibility(visibility);
            v.findViewById(R.id.dividerUser).setVisibility(visibility);
            v.findViewById(R.id.llUser).setVisibility(visibility);
        });
        // Opens the picker in the activity's fragment manager as a separate dialog, handing it the
        // static host activity.
        tvAsignUsers.setOnClickListener(view -> SelectUsersDialog.display(getActivity().getSupportFragmentManager(), mActivity));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the window fill the screen and slide in; the null check covers a fragment
            // shown without a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * shared_data is sent whatever the group type, holding the last picker result or the empty
     * string set by display().
     */
    public void createGroup(String name) {
        RetrofitClass
                .getInstance()
                .getWebRequestsInstance()
                .hitCreateGroups(loginResponse.getUser().getApiSessionId(), name, group_type, access_level, shared_data, selectedNotificationState)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                Toast.makeText(getActivity(), "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                                // The host is told about the new group before the progress dialog
                                // and this dialog close.
                                clickListeners.onGroupAdded();
                                pd.dismiss();
                                dismiss();
                            } else if (response.body().getStatus() < 0) {
                                ((BaseActivity) getActivity()).errorsDialog(response.body().getMessage(), getActivity());
                                pd.dismiss();
                            } else {
                                pd.dismiss();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        // Network or conversion failure: the user gets a toast, the progress
                        // dialog closes and the form stays open.
                        Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Implemented by the screen that opened the dialog; called after a successful create.
     */
    public interface ClickListeners {
        void onGroupAdded();
    }
}
