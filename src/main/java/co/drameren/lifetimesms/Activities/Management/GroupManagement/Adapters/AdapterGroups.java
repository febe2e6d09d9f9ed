/*
 * Lists groups in a RecyclerView and runs the dialogs that act on a group, such as adding a member
 * and exporting its members, plus a shared dialog for server error messages. Each row shows or
 * hides its edit, add, import and export controls from flags on its Group, and taps are either
 * handled here or passed to the host through the ClickListeners interface. Requests go through the
 * shared Retrofit client with the session id from login data that the constructor reads from
 * TinyDB. A successful add or export refreshes the host by casting mContext to GroupManagement and
 * calling onResume, so those paths need that activity as host. Every progress dialog created for a
 * request is dismissed in each branch of that request's callback.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.Adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments.EditGroupDialog;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagement;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.Group;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
import co.drameren.lifetimesms.Adapters.SensorSpinnerAdapter;
import co.drameren.lifetimesms.Models.Account;
import co.drameren.lifetimesms.Models.AccountUpdateResponse;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the host activity, the current list and the state of the open dialogs in fields. mContext
 * must be an AppCompatActivity because it is used both as a Context and as the owner of the
 * fragment manager for EditGroupDialog.
 */
public class AdapterGroups extends RecyclerView.Adapter<AdapterGroups.ViewHolder> {

    AppCompatActivity mContext;
    ArrayList<Group> list;
    TinyDB tinyDB;
    int isShowing;
    /**
     * Holds the progress dialog from the latest add or export click. Each request also takes its
     * dialog as a parameter, so a callback dismisses the one it was given even if a later click
     * has replaced this field.
     */
    ProgressDialog pd;
    LoginResponse loginResponse;
    /**
     * Elapsed-realtime milliseconds of the last accepted Yes tap in the session-expired dialog. It
     * starts at 0, so the first tap after boot plus one second is always accepted.
     */
    private long mLastClickTime = 0;
    /**
     * The sensor and notification values are written by spinner listeners and read when
     * updateAccount builds its request. fileType is shared between the export dialog's radio
     * listener and its Export button.
     */
    String selectedSensorState = "", selectedNotificationState = "", fileType = "csv";
    ClickListeners clickListeners;

    /**
     * Parses the JSON stored under "LoginData" into loginResponse with Gson. Login data must
     * already be saved, because onBindViewHolder and each request read the user id or session id
     * from it.
     */
    public AdapterGroups(ArrayList<Group> list, AppCompatActivity mContext, int isShowing, ClickListeners clickListeners) {
        this.list = list;
        this.mContext = mContext;
        this.isShowing = isShowing;
        tinyDB = new TinyDB(mContext);
        this.clickListeners = clickListeners;
        Gson gson = new Gson();
        String json = tinyDB.getString("LoginData");
        loginResponse = gson.fromJson(json, LoginResponse.class);
        // Logs the initial size, so the list passed in must not be null here even though
        // getItemCount accepts null.
        Log.e("ListSize", "" + list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes the parent so the row's XML layout params apply, but with attachToRoot false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_group_management, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so the caller has to call a
     * notify method afterwards for the new rows to show.
     */
    public void setItems(ArrayList<Group> items, int isShowing) {
        this.list = items;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A shared value of exactly 1 paints the side strip in the pending status colour. Any
        // other value, including 0 or 2, gives the primary dark colour.
        if (list.get(position).getShared() == 1) {
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorStatusPending));
        } else {
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }

        if (loginResponse.getUser().getId() == list.get(position).getUserId()){
            holder.cvEdit.setVisibility(View.VISIBLE);
            holder.rlAddMembers.setVisibility(View.VISIBLE);
        }else {
            holder.cvEdit.setVisibility(View.GONE);
            holder.rlAddMembers.setVisibility(View.GONE);
        }

        holder.cvEdit.setVisibility(View.VISIBLE);
        holder.rlAddMembers.setVisibility(View.VISIBLE);

        // The final visibility of the add and edit controls is decided by these per-group
        // permission flags, whatever the owner comparison above set.
        if (list.get(position).getAddMember()){
            holder.rlAddMembers.setVisibility(View.VISIBLE);
        }else {
            holder.rlAddMembers.setVisibility(View.GONE);
        }
        if (list.get(position).getImportMember()){
            holder.llImport.setVisibility(View.VISIBLE);
        }else {
            holder.llImport.setVisibility(View.GONE);
        }
        if (list.get(position).getExportMember()){
            holder.llExport.setVisibility(View.VISIBLE);
        }else {
            holder.llExport.setVisibility(View.GONE);
        }
        if (list.get(position).getEdit()){
            holder.cvEdit.setVisibility(View.VISIBLE);
        }else {
            holder.cvEdit.setVisibility(View.GONE);
        }


        // The import/export container hides only when both flags are false. For example, import
        // true and export false keeps the container, with just the import entry visible.
        if (list.get(position).getImportMember() == false && list.get(position).getExportMember() == false) {
            holder.llImportExport.setVisibility(View.GONE);
        } else {
            holder.llImportExport.setVisibility(View.VISIBLE);
        }


        holder.tvGroupName.setText("" + list.get(position).getName());
        // The member count is built by string concatenation, so a total of 1 reads "1 members".
        holder.tvMemberCount.setText(list.get(position).getTotalMembers() + " members");

        // Import is handed to the host through onUploadFileClick with the group and the position
        // captured at bind time. Export stays inside this adapter.
        holder.llImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListeners.onUploadFileClick(list.get(position), position);
            }
        });

        holder.llExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportMembersDialogBox(list.get(position));
            }
        });

        // Taps on the main content area go to the host's onItemClick, not to the holder's own
        // listener.
        holder.llMain.setOnClickListener(view -> clickListeners.onItemClick(list.get(position),position));

        // Installs a listener that ignores taps, so the holder's root click and long-click
        // handlers always find a non-null listener once the row is bound.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

            }
        });


        // Hides the soft keyboard first so it does not stay over the dialog. It then opens
        // EditGroupDialog with the group id as a string and the activity's fragment manager.
        holder.tvUpdate.setOnClickListener(view -> {
            AccountsListing.hideKeyboard(mContext, mContext.getWindow().getDecorView().findViewById(android.R.id.content));
            EditGroupDialog.display(
                    mContext.getSupportFragmentManager(),
                    "" + list.get(position).getId(),
                    mContext
            );
        });


        holder.ivAddMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAddMembers(list.get(position));
            }
        });

    }

    /**
     * Builds a non-cancelable dialog for one new member, headed with the group's name and current
     * member count. It closes through Cancel or through addMembers after a status 1 reply. Back
     * presses and outside taps are ignored.
     */
    private void dialogAddMembers(Group group) {
        Dialog dialogBox = new Dialog(mContext);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(R.layout.dialog_add_members_in_group);
        dialogBox.setCancelable(false);

        CustomTextView btnAdd = (CustomTextView) dialogBox.findViewById(R.id.tvAdd);
        CustomTextView btnCancel = (CustomTextView) dialogBox.findViewById(R.id.tvCancel);
        CustomTextView tvMemberCount = (CustomTextView) dialogBox.findViewById(R.id.tvMemberCount);
        CustomEditText etName = (CustomEditText) dialogBox.findViewById(R.id.etName);
        CustomEditText etPhone = (CustomEditText) dialogBox.findViewById(R.id.etPhone);
        CustomTextView tvHeading = (CustomTextView) dialogBox.findViewById(R.id.tvHeading);

        tvHeading.setText(group.getName());
        tvMemberCount.setText(group.getTotalMembers() + " members");

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name is checked before phone and only emptiness is tested. With both blank, only
                // "Please Enter Name" appears. A name of only spaces passes and is sent as typed.
                if (etName.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Name", Toast.LENGTH_SHORT).show();
                } else if (etPhone.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Phone", Toast.LENGTH_SHORT).show();
                } else {
                    String name = etName.getText().toString();
                    String phone = etPhone.getText().toString();
                    // The progress dialog is shown before the request starts, and the input dialog
                    // goes along to addMembers so a successful reply can close both.
                    pd = createProgressDialog(mContext, "Adding members please wait...");
                    addMembers("" + group.getId(), name, phone, pd, dialogBox);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBox.dismiss();
            }
        });
        dialogBox.show();
    }


    private void dialogUpdate(Account account) {
        Dialog dialogBox = new Dialog(mContext);
        ArrayList<String> sensorList = new ArrayList<>();
        sensorList.add("Sensor State");
        sensorList.add("ON");
        sensorList.add("OFF");
        sensorList.add("Replace with stars");

        ArrayList<String> notificationsList = new ArrayList<>();
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");

        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(R.layout.dialog_update_account);
        dialogBox.setCancelable(false);

        CustomTextView btnUpdate = (CustomTextView) dialogBox.findViewById(R.id.tvUpdate);
        CustomTextView btnCancel = (CustomTextView) dialogBox.findViewById(R.id.tvCancel);
        CustomEditText etName = (CustomEditText) dialogBox.findViewById(R.id.etName);
        CustomEditText etUsername = (CustomEditText) dialogBox.findViewById(R.id.etUsername);
        CustomEditText etPhone = (CustomEditText) dialogBox.findViewById(R.id.etPhone);
        CustomEditText etEmail = (CustomEditText) dialogBox.findViewById(R.id.etEmail);
        CustomEditText etPassword = (CustomEditText) dialogBox.findViewById(R.id.etPassword);
        CustomEditText etSmsCreditType = (CustomEditText) dialogBox.findViewById(R.id.etSmsCreditType);
        CustomTextView tvHeading = (CustomTextView) dialogBox.findViewById(R.id.tvHeading);
        SwitchCompat switchApprove = dialogBox.findViewById(R.id.switchApprove);
        SwitchCompat switchVoiceMessages = dialogBox.findViewById(R.id.switchVoiceMessages);
        SwitchCompat switchSandbox = dialogBox.findViewById(R.id.switchSandbox);
        SwitchCompat switchUseCustomizeServer = dialogBox.findViewById(R.id.switchUseCustomizeServer);
        AppCompatSpinner spinnerSensor = dialogBox.findViewById(R.id.spinnerSensor);
        AppCompatSpinner spinnerNotifications = dialogBox.findViewById(R.id.spinnerNotifications);

        spinnerSensor.setAdapter(new SensorSpinnerAdapter(mContext, R.layout.custom_spinner_item, sensorList));
        spinnerSensor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (sensorList.get(position).equalsIgnoreCase("Sensor State")) {
                    selectedSensorState = "";
                } else if (sensorList.get(position).equalsIgnoreCase("ON")) {
                    selectedSensorState = "1";
                } else if (sensorList.get(position).equalsIgnoreCase("OFF")) {
                    selectedSensorState = "0";
                } else if (sensorList.get(position).equalsIgnoreCase("Replace with stars")) {
                    selectedSensorState = "2";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedSensorState = "";
            }
        });


        spinnerNotifications.setAdapter(new NotificationsSpinnerAdapter(mContext, R.layout.custom_spinner_item, notificationsList));
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (notificationsList.get(position).equalsIgnoreCase("noNe")) {
                    selectedNotificationState = "";
                } else {
                    selectedNotificationState = notificationsList.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedNotificationState = "";
            }
        });


        tvHeading.setText(account.getUsername());
        etName.setText(account.getName());
        etUsername.setText(account.getUsername());
        etPhone.setText(account.getPhone());
        etEmail.setText(account.getEmail());
        etSmsCreditType.setText(account.getSmsCreditType());


        if (account.getApprove() == 1) {
            switchApprove.setChecked(true);
        } else {
            switchApprove.setChecked(false);
        }

        if (account.getVoiceMessage() == 1) {
            switchVoiceMessages.setChecked(true);
        } else {
            switchVoiceMessages.setChecked(false);
        }

        if (account.getDemoAccount() == 1) {
            switchSandbox.setChecked(true);
        } else {
            switchSandbox.setChecked(false);
        }


        if (account.getCustomizeServer() == 1) {
            switchUseCustomizeServer.setChecked(true);
        } else {
            switchUseCustomizeServer.setChecked(false);
        }


        if (account.getSensorState() == 1) {
            spinnerSensor.setSelection(1);
        } else if (account.getSensorState() == 0) {
            spinnerSensor.setSelection(2);
        } else if (account.getSensorState() == 2) {
            spinnerSensor.setSelection(3);
        } else {
            spinnerSensor.setSelection(0);
        }


        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etName.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Name", Toast.LENGTH_SHORT).show();
                } else if (etUsername.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Username", Toast.LENGTH_SHORT).show();
                } else if (etPhone.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Phone", Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(etEmail.getText().toString()) || etEmail.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter valid Email", Toast.LENGTH_SHORT).show();
                } else {
                    String name = etName.getText().toString();
                    String username = etUsername.getText().toString();
                    String phone = etPhone.getText().toString();
                    String email = etEmail.getText().toString();
                    String password = etPassword.getText().toString();
                    String smsCreditType = etSmsCreditType.getText().toString();
                    String approve = "";
                    if (switchApprove.isChecked()) {
                        approve = "1";
                    }
                    String sandbox = "";
                    if (switchSandbox.isChecked()) {
                        sandbox = "1";
                    }
                    String voiceMessages = "";
                    if (switchVoiceMessages.isChecked()) {
                        voiceMessages = "1";
                    }
                    String useCustomizeServer = "";
                    if (switchUseCustomizeServer.isChecked()) {
                        useCustomizeServer = "1";
                    }


                    pd = createProgressDialog(mContext, "Updating...");
                    updateAccount("" + account.getId(), name, username, phone, email, password, smsCreditType, approve, voiceMessages, sandbox, useCustomizeServer, pd, dialogBox);
                }
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBox.dismiss();
            }
        });
        dialogBox.show();
    }


    /**
     * TextUtils.isEmpty is true for null or zero-length text, so those fail before the pattern
     * runs. matches() then needs the whole text to fit EMAIL_ADDRESS, so leading or trailing
     * spaces make it fail.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }


    /**
     * Caches the row's views once per holder and routes clicks on the whole row view to
     * clickListener, with a flag telling long clicks from short ones.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ItemClickListener clickListener;

        CustomTextView tvGroupName, tvMemberCount, tvUpdate;
        ImageView ivAddMembers;
        LinearLayout llExport, llImport, llImportExport, llMain;
        CardView cvEdit;
        View vApproved;
        RelativeLayout rlAddMembers;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The row view registers this holder for both click kinds, so bound-row taps reach
            // onClick and onLongClick below.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            llMain = (LinearLayout) itemView.findViewById(R.id.llMain);
            rlAddMembers = (RelativeLayout) itemView.findViewById(R.id.rlAddMembers);
            vApproved = (View) itemView.findViewById(R.id.vApproved);
            tvMemberCount = (CustomTextView) itemView.findViewById(R.id.tvMemberCount);
            tvGroupName = (CustomTextView) itemView.findViewById(R.id.tvGroupName);
            ivAddMembers = (ImageView) itemView.findViewById(R.id.ivAddMembers);
            llExport = (LinearLayout) itemView.findViewById(R.id.llExport);
            llImport = (LinearLayout) itemView.findViewById(R.id.llImport);
            tvUpdate = (CustomTextView) itemView.findViewById(R.id.tvUpdate);

            cvEdit = (CardView) itemView.findViewById(R.id.cvEdit);
            llImportExport = (LinearLayout) itemView.findViewById(R.id.llImportExport);

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's current adapter position at the moment of the tap, not the
            // position it had when bound.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so a normal click is not also delivered
            // after it.
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }


    /**
     * Builds the export dialog for one group. Unlike the add dialog it keeps the default
     * cancelable behaviour, so back or an outside tap closes it. Choosing a format and pressing
     * Export calls exportMembers with the group id and the chosen extension.
     */
    public void ExportMembersDialogBox(Group group) {
        final Dialog dialogBox = new Dialog(mContext);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(R.layout.export_dialog_box);

        CustomTextView tvMembersCount = (CustomTextView) dialogBox.findViewById(R.id.tvMembersCount);
        CustomTextView tvExport = (CustomTextView) dialogBox.findViewById(R.id.tvExport);
        CustomTextView tvCancel = (CustomTextView) dialogBox.findViewById(R.id.tvCancel);
        RadioGroup rgFileType = (RadioGroup) dialogBox.findViewById(R.id.rgFileType);

        RadioButton rbTxt = (RadioButton) dialogBox.findViewById(R.id.rbTxt);
        RadioButton rbXlsx = (RadioButton) dialogBox.findViewById(R.id.rbXlsx);
        RadioButton rbXls = (RadioButton) dialogBox.findViewById(R.id.rbXls);
        RadioButton rbCsv = (RadioButton) dialogBox.findViewById(R.id.rbCsv);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        tvMembersCount.setText("" + group.getTotalMembers());
        // Resets the shared field each time the dialog opens, so a format picked in an earlier
        // dialog does not carry over to this one.
        fileType = "csv";

        rgFileType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each checked id is compared with all four buttons in turn. An id matching none
                // of them leaves fileType unchanged. Checking XLSX sets "xlsx" and the other tests
                // do nothing.
                if (i == rbCsv.getId()) {
                    fileType = "csv";
                }
                if (i == rbXlsx.getId()) {
                    fileType = "xlsx";
                }
                if (i == rbXls.getId()) {
                    fileType = "xls";
                }
                if (i == rbTxt.getId()) {
                    fileType = "txt";
                }
            }
        });

        tvExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fileType is an adapter field set to "csv" each time a dialog opens, as the
                // layout checks CSV. Nothing in this class sets it to an empty string.
                if (fileType.isEmpty()) {
                    Toast.makeText(mContext, "Please Select file type, so that we can export Members for you", Toast.LENGTH_SHORT).show();
                } else {
                    pd = createProgressDialog(mContext, "Exporting members please wait...");
                    exportMembers("" + group.getId(), fileType, pd, dialogBox);
                }
            }
        });

        dialogBox.show();

    }


    /**
     * Sends the export request with the session id, group id and extension, and handles the reply
     * on the main thread through Retrofit's enqueue callback. Only status 1 closes the export
     * dialog. A negative status keeps it open behind the error list so another format can be
     * tried.
     */
    public void exportMembers(String groupId, String fileType ,ProgressDialog progressDialog, final Dialog dialog) {
        Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitExportMemberInGroup(loginResponse.getUser().getApiSessionId(), groupId, fileType);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // isSuccessful covers HTTP 2xx only. Other codes get a generic toast without
                // reading the body, and the export dialog stays open.
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        // Only the first server message is shown as a toast. Calling onResume on
                        // the GroupManagement host reloads its data after the change.
                        Toast.makeText(mContext, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        ((GroupManagement) mContext).onResume();
                        progressDialog.dismiss();
                        dialog.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), mContext);
                        progressDialog.dismiss();
                    } else {
                        // A 2xx reply whose status is 0 or above 1 closes only the progress
                        // dialog, with no message.
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(mContext, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or parsing failures land here. The stack trace is printed and the input
                // dialog stays open for a retry.
                Toast.makeText(mContext, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends the name and phone for a new member of the given group with the stored session id.
     * Reply handling follows the same status rules as exportMembers, with one extra host callback.
     */
    public void addMembers(String groupId, String name, String phone, ProgressDialog progressDialog, final Dialog dialog) {
        Call<LoginResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitAddMemberInGroup(loginResponse.getUser().getApiSessionId(), groupId, name, phone);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // onDataUpdated fires for every 2xx reply before the status is read, so the
                    // host is told even when the server returns a negative status.
                    clickListeners.onDataUpdated();
                    // Status 1 closes both dialogs and refreshes the host, which must be
                    // GroupManagement because of the cast. A negative status shows the server's
                    // messages and leaves the add dialog open so the input can be corrected. Other
                    // status values only close the progress dialog.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(mContext, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        ((GroupManagement) mContext).onResume();
                        progressDialog.dismiss();
                        dialog.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), mContext);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(mContext, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(mContext, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    public void updateAccount(String accountId, String name, String username, String phone, String email, String password, String smsCreditType, String approve, String voiceMessages, String sandbox, String useCustomizeServer, ProgressDialog progressDialog, Dialog dialog) {
        Call<AccountUpdateResponse> call = RetrofitClass.getInstance().getWebRequestsInstance().hitUpdateAccount(loginResponse.getUser().getApiSessionId(), accountId, name, username, phone, email, password, smsCreditType, approve, voiceMessages, sandbox, useCustomizeServer, selectedSensorState, selectedNotificationState);
        call.enqueue(new Callback<AccountUpdateResponse>() {
            @Override
            public void onResponse(Call<AccountUpdateResponse> call, Response<AccountUpdateResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(mContext, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        ((AccountsListing) mContext).onResume();
                        progressDialog.dismiss();
                        dialog.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), mContext);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(mContext, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<AccountUpdateResponse> call, Throwable t) {
                Toast.makeText(mContext, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Shows each server message as a row in a RecyclerView inside a non-cancelable dialog, so only
     * the OK button closes it. The list is handed to AdapterErrors as given.
     */
    public void errorsDialog(ArrayList<String> errorsList, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);

        CustomButton btnOk = dialog.findViewById(R.id.btnOk);

        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(errorsList, context);
        rvErrors.setLayoutManager(layoutManager);
        rvErrors.setAdapter(adapterErrors);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Asks the user whether to log in again after the session has expired. No dismisses the dialog
     * and finishes this activity together with the activities below it in the same task affinity.
     * Yes clears the login state and opens the Login screen.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {
        final Dialog dialogBox = new Dialog(context);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setCancelable(false);
        dialogBox.setContentView(R.layout.dialog_session_expired);

        CustomButton btnYes = (CustomButton) dialogBox.findViewById(R.id.btnYes);
        CustomButton btnNo = (CustomButton) dialogBox.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
                mContext.finishAffinity();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come less than 1000 ms after the last accepted one. For
                // example, a tap at 5000 ms is taken and a second at 5600 ms returns early, since
                // 600 is under 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Marks the user as logged out. "UserData" is removed only when the fingerprint
                // setting is off, so it stays stored while that setting is on.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent i = new Intent(context, Login.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a Login instance already in the task and clears
                // the activities above it. finishAffinity then closes the remaining activities of
                // this affinity.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i);
                // The dialog is dismissed before the activity is finished right
                // after.
                dialogBox.dismiss();
                mContext.finishAffinity();
            }
        });

        dialogBox.show();
    }


    /**
     * Creates a non-cancelable progress dialog with a custom layout and message and returns it
     * already showing. Callers must dismiss it themselves.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // show() comes before setContentView because the dialog installs its own layout the
            // first time it is shown, which would replace a view set earlier. A BadTokenException
            // from a window that is no longer valid is swallowed so the setup below still runs.
            dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
        dialog.setCancelable(false);
        // A transparent window background lets only the custom layout's own drawing show around
        // the spinner and text.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new_processing);
        CustomTextView progressText = dialog.findViewById(R.id.text);
        progressText.setText(message);
        return dialog;
    }

    /**
     * Callbacks the host implements. onUploadFileClick comes from a row's import entry,
     * onItemClick from its main area, and onDataUpdated from any 2xx reply to an add-member
     * request.
     */
    public interface ClickListeners {
        void onUploadFileClick(Group group, int position);
        void onItemClick(Group group, int pos);
        void onDataUpdated();
    }
}
