/*
 * Shows a full-screen form for editing one group: it loads the group from the server, fills in the
 * name, private or shared type, access level and member count, and sends the edited values back.
 * display records the group id and host activity in static fields and shows the dialog.
 * onCreateView binds the views, wires the listeners and starts the fetch, whose response fills the
 * form and rewrites the selected-accounts list in TinyDB. The form state lives in string fields
 * that the listeners keep current; the save click sends them with the name to the update endpoint,
 * then refreshes the host GroupManagement screen and closes the dialog.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagement;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.UpdateGroupResponse;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.UsersAccessLevel;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.Account;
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

public class EditGroupDialog extends DialogFragment {

    /**
     * Static, so it is shared by every instance; display sets it, onCreate resets it after
     * recreation, and the member picker receives it.
     */
    private static AppCompatActivity mActivity;
    CustomEditText etName;
    /**
     * Tag under which display adds the dialog to the fragment manager.
     */
    public static final String TAG = "CreateMaskDialog";
    /**
     * Static copy of the group id that the fetch reads; the same id also goes into the arguments
     * so it survives recreation.
     */
    private static String groupId;
    private CustomTextView tvCreate, tvCancel;
    private View view;
    private ImageView ivBack;
    RadioButton rbPrivate, rbShared;
    RadioButton rbNone, rbRead, rbWrite, rbProtected;
    RadioGroup rgAccessLevel;
    /**
     * Time of the last accepted tap on the session-expired Yes button, used to ignore repeat taps
     * within one second.
     */
    public long mLastClickTime = 0;
    RadioGroup rgGroupType;
    private TinyDB tinyDB;
    private LoginResponse loginResponse;
    private ProgressDialog pd;
    /**
     * Access level code as sent to the server: "0" none, "1" read, "2" write, "3" protected,
     * matching the radio buttons and setData.
     */
    String access_level = "0";
    /**
     * "0" for a private group, "1" for a shared one; setData and the group-type listener both keep
     * it in step with the radio buttons.
     */
    String group_type = "0";
    /**
     * Id taken from the fetched group and sent by updateGroup; it stays empty until a fetch
     * succeeds.
     */
    String group_id = "";
    /**
     * Starts as "None", but once the spinner reports a selection, "None" is stored as an empty
     * string.
     */
    private String selectedNotificationState = "None";
    AppCompatSpinner spinnerNotifications;
    NotificationsSpinnerAdapter notificationsSpinnerAdapter;
    /**
     * Static label showing how many members the group has; it opens the member picker when tapped.
     */
    public static CustomTextView tvAsignUsers;
    /**
     * Members returned by the fetch; setData marks each one selected.
     */
    ArrayList<UsersAccessLevel> usersAccessLevels;
    /**
     * Static value sent as the shared-data field of the update; display resets it to empty every
     * time the dialog is shown.
     */
    public static String shared_data="";

    /**
     * The static fields are assigned after show(), but show() only commits a fragment transaction,
     * so onCreateView runs later and already sees the new groupId and activity.
     */
    public static EditGroupDialog display(FragmentManager fragmentManager, String groupId, AppCompatActivity mActivity) {
        EditGroupDialog dialog = new EditGroupDialog();
        Bundle arguments = new Bundle();
        arguments.putString("groupId", groupId);
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, TAG);
        EditGroupDialog.groupId = groupId;
        EditGroupDialog.mActivity = mActivity;
        shared_data = "";
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the group comes back from the
            // arguments, and the screen that hosts the dialog now is the one it refreshes.
            groupId = requireArguments().getString("groupId");
            mActivity = (AppCompatActivity) getActivity();
        }
        // Set in onCreate because the style must be in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.edit_group_dialog, container, false);
        // init must run first, since clickListeners uses the bound views and getGroupData needs
        // tinyDB and loginResponse.
        init(view);
        clickListeners(view);
        getGroupData(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The progress shows in the screen's window, which goes with the screen (e.g. on rotation).
        // The dialog that the system shows in its place loads again.
        pd.dismiss();
        super.onDestroyView();
    }

    /**
     * Shows a progress dialog and requests the group with the stored session id and groupId. A
     * status of 1 fills the form through setData, a negative status opens the errors dialog with
     * the server's messages, and any other status only closes the progress dialog.
     */
    private void getGroupData(View view) {
        pd = createProgressDialog(getActivity(), "Fetching data. Please wait...");
        RetrofitClass
                .getInstance()
                .getWebRequestsInstance()
                .hitGetGroupData(loginResponse.getUser().getApiSessionId(),groupId)
                .enqueue(new Callback<UpdateGroupResponse>() {
                    @Override
                    public void onResponse(Call<UpdateGroupResponse> call, Response<UpdateGroupResponse> response) {
                        // The response can arrive after the fragment has detached; getActivity is
                        // then null, and the toasts and dialogs below have no context to use.
                        if (getActivity() == null) return;
                        // An HTTP error reaches this branch rather than onFailure, which covers
                        // failures to reach the server.
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                pd.dismiss();
                                setData(response, view);
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), getActivity());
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
                    public void onFailure(Call<UpdateGroupResponse> call, Throwable t) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();

                    }
                });
    }

    /**
     * Fills the form from a successful fetch. Setting the radio buttons here also fires the
     * listeners registered in clickListeners, which write the same codes into group_type and
     * access_level.
     */
    private void setData(Response<UpdateGroupResponse> response, View view) {
        group_id = response.body().getGroup().getId()+"";
        etName.setText(response.body().getGroup().getName());
        usersAccessLevels=response.body().getUsersAccessLevel();
        // A shared value of 0 means private and hides the notification, access-level and member
        // sections with their dividers; any other value is treated as shared and shows them.
        if (response.body().getGroup().getShared()==0){
            group_type="0";
            rbPrivate.setChecked(true);
            view.findViewById(R.id.llNotificationType).setVisibility(View.GONE);
            view.findViewById(R.id.llAccessLevel).setVisibility(View.GONE);
            view.findViewById(R.id.divider1).setVisibility(View.GONE);
            view.findViewById(R.id.divider2).setVisibility(View.GONE);
            view.findViewById(R.id.dividerUser).setVisibility(View.GONE);
            view.findViewById(R.id.llUser).setVisibility(View.GONE);

        }
        else{
            group_type="1";
            rbShared.setChecked(true);
            view.findViewById(R.id.llNotificationType).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llAccessLevel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dividerUser).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llUser).setVisibility(View.VISIBLE);

        }
        // The label shows the member count; for example, three entries in the users list display
        // "3 user(s)".
        tvAsignUsers.setText(response.body().getUsersAccessLevel().size()+" user(s)");
        // Only levels 0 to 3 are matched; any other value leaves access_level and the radio
        // buttons as they were.
        if (response.body().getGroup().getAccessLevel()==0){
            access_level="0";
            rbNone.setChecked(true);
        }
        else if (response.body().getGroup().getAccessLevel()==1){
            access_level="1";
            rbRead.setChecked(true);
        }
        else if (response.body().getGroup().getAccessLevel()==2){
            access_level="2";
            rbWrite.setChecked(true);
        }
        else if (response.body().getGroup().getAccessLevel()==3){
            access_level="3";
            rbProtected.setChecked(true);
        }

        // Store the group's current members as the preselected accounts
        tinyDB.remove(Constants.SELECTED_ACCOUNTS);
        Account account = new Account();
        // Each member is written to the stored selected-accounts list with its id, name, phone and
        // access, marked selected, so the member picker starts from the current membership.
        for (int i=0;i<usersAccessLevels.size();i++){
            usersAccessLevels.get(i).setSelected(true);
            account.setId(usersAccessLevels.get(i).getId());
            account.setName(usersAccessLevels.get(i).getName());
            account.setPhone(usersAccessLevels.get(i).getPhone());
            account.setAccessLevel(usersAccessLevels.get(i).getAccess());
            account.setSelected(true);
            BaseActivity.updateSelectedAccountsListInDB(tinyDB,account);
        }

    }


    /**
     * Binds the views and reads the saved login JSON under "LoginData" into loginResponse, whose
     * session id both network calls send.
     */
    private void init(View view) {
        tinyDB = new TinyDB(getActivity());
        Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");
        Gson g = new Gson();
        loginResponse = g.fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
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

    /**
     * Wires the back, cancel and save controls, the notification spinner and both radio groups; v
     * is the dialog's root view, searched again when the sections change visibility.
     */
    private void clickListeners(View v) {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The spinner's positions index this list, so the listener below maps position 0 to
        // "None", 1 to "SMS", 2 to "Email" and 3 to "Both".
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
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is refused; a name made of spaces is still sent.
                if (etName.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Name", Toast.LENGTH_SHORT).show();
                } else {
                    String name=etName.getText().toString();
                    // Storing the new progress dialog in pd lets onDestroyView dismiss it as well
                    // if the screen goes away during the update.
                    pd=createProgressDialog(getActivity(), "Updating group...");
                    updateGroup(name,pd);
                }
            }
        });

        notificationsSpinnerAdapter = new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList);
        spinnerNotifications.setAdapter(notificationsSpinnerAdapter);
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "None" is stored as an empty string, so the update never sends the word "None";
                // the other choices are sent as written.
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

        // Maps the checked radio button to its code; an id that matches no button leaves
        // access_level unchanged.
        rgAccessLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rbNone.getId()) {
                    access_level = "0";

                } else if (i == rbRead.getId()) {
                    access_level = "1";
                } else if (i == rbWrite.getId()) {
                    access_level = "2";
                } else if (i == rbProtected.getId()) {
                    access_level = "3";
                }
            }
        });

        // Switching to private hides the same six views that setData hides, and switching to
        // shared shows them again.
        rgGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rbPrivate.getId()) {
                    group_type = "0";
                    v.findViewById(R.id.llNotificationType).setVisibility(View.GONE);
                    v.findViewById(R.id.llAccessLevel).setVisibility(View.GONE);
                    v.findViewById(R.id.divider1).setVisibility(View.GONE);
                    v.findViewById(R.id.divider2).setVisibility(View.GONE);
                    v.findViewById(R.id.dividerUser).setVisibility(View.GONE);
                    v.findViewById(R.id.llUser).setVisibility(View.GONE);

                } else if (i == rbShared.getId()) {
                    group_type = "1";
                    v.findViewById(R.id.llNotificationType).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.llAccessLevel).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.dividerUser).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.llUser).setVisibility(View.VISIBLE);

                }
            }
        });
        tvAsignUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the member picker over the current activity, passing the static host
                // activity.
                SelectUsersDialogForEditGroup.display(getActivity().getSupportFragmentManager(), mActivity);
            }
        });
    }

    /**
     * The dialog's window exists by onStart, so here it is stretched to fill the screen and given
     * the slide animation.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Builds a modal prompt that cannot be cancelled. No closes the prompt and this dialog; Yes
     * marks the user logged out and opens the login screen.
     */
    public void sessionExpiredDialogBox(final Context context, final TinyDB tinyDB) {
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
            public void onClick(View v) {
                // A tap within 1000 ms of the last accepted one is ignored; for example, a second
                // tap 400 ms later returns here without doing anything.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                tinyDB.putBoolean("LoggedIn", false);
                // The stored user data is removed only when fingerprint login is off, so
                // fingerprint users keep it for their next login.
                if (tinyDB.getBoolean(Constants.FingerPrintEnabled) == false) {
                    tinyDB.remove("UserData");
                }
                Intent intent = new Intent(context, Login.class);
                // If a Login activity is already in the task, the activities above it are cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the name with the current form state: group_id from the fetch, group_type,
     * access_level, shared_data and the notification choice. It uses the same status rules as the
     * fetch, and on status 1 it shows the first server message, refreshes the host and closes the
     * dialog.
     */
    public void updateGroup(String name, ProgressDialog pd){
        RetrofitClass
                .getInstance()
                .getWebRequestsInstance()
                .hitUpdateGroups(loginResponse.getUser().getApiSessionId(),group_id, name, group_type, access_level, shared_data, selectedNotificationState)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                Toast.makeText(getActivity(), ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                                ((GroupManagement)getActivity()).onResume();
                                pd.dismiss();
                                dismiss();

                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), getActivity());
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
                        Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();

                    }
                });
    }

    /**
     * Lists each server message as a row of a RecyclerView through AdapterErrors; the dialog
     * cannot be cancelled, so only the OK button closes it.
     */
    public void errorsDialog(ArrayList<String> errorsArray, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = (CustomButton) dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = (RecyclerView) dialog.findViewById(R.id.rvErrors);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(errorsArray, context);
        rvErrors.setLayoutManager(layoutManager);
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
     * Shows the dialog before replacing its content with the custom layout and message. If the
     * window token is invalid, the BadTokenException is swallowed and the dialog is still
     * returned, so callers can always call dismiss on it.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView tv = dialog.findViewById(R.id.text);
        tv.setText(message);

        return dialog;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public static void hideKeyboard(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setDefaultServerRatesAndIds() {
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
