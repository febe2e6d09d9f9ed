/*
 * Shows a list of accounts, lets the user pick one and hand it back to a waiting dialog, and lets
 * each account be edited in a popup that sends the changes to the server. onBindViewHolder fills
 * each row, and a row tap stores its index in selectedPostion and redraws every row. Redrawing
 * also toggles the host's selected and unselected icons. Tapping the selected icon writes the
 * chosen account into static fields of CreateSpecialNumberForAdminDialog, UpdateMaskDialog or
 * CreateMaskDialog and finishes the activity. The row's update link opens dialogUpdate, whose
 * spinners fill selectedSensorState and selectedNotificationState; updateAccount sends those
 * fields with the session id taken from the stored login data.
 */
package co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Adapters;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.Extras.Fragments.CreateSpecialNumberForAdminDialog;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Fragments.CreateMaskDialog;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Fragments.UpdateMaskDialog;
import co.drameren.lifetimesms.Activities.Management.SearchUsers;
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

public class AdapterSearchUsers extends RecyclerView.Adapter<AdapterSearchUsers.ViewHolder> {

    /**
     * Time of the last accepted Yes tap in sessionExpiredDialogBox, used to ignore repeat taps
     * that come within 1000 ms.
     */
    private long mLastClickTime = 0;
    ArrayList<Account> list;
    AppCompatActivity mContext;
    int isShowing;
    /**
     * Sensor code sent by updateAccount: "" for the placeholder entry, "1" for ON, "0" for OFF,
     * "2" for replacing with stars; it is shared by every edit dialog this adapter opens.
     */
    String selectedSensorState = "";
    /**
     * Notification choice sent by updateAccount: "" for None, otherwise the label itself ("SMS",
     * "Email" or "Both").
     */
    String selectedNotificationState = "";

    /**
     * Index of the picked row; -1 means no row has been tapped yet.
     */
    int selectedPostion = -1;
    TinyDB tinyDB; Boolean fromSpecialNumbers;
    /**
     * Views owned by the host screen; each bind shows exactly one of them, depending on whether a
     * row is picked.
     */
    ImageView ivSelectedUsers, ivUnselectedUsers;

    public AdapterSearchUsers(ArrayList<Account> tempList, AppCompatActivity mContext, int isShowing, ImageView ivSelectedUsers, ImageView ivUnselectedUsers, Boolean fromSpecialNumbers) {
        this.list = tempList;
        this.mContext = mContext;
        this.isShowing = isShowing;
        tinyDB = new TinyDB(mContext);
        this.ivSelectedUsers = ivSelectedUsers;
        this.ivUnselectedUsers = ivUnselectedUsers;
        this.fromSpecialNumbers = fromSpecialNumbers;

        // Parses the JSON stored under "LoginData"; updateAccount later reads the user's API
        // session id from this object.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        Log.e("ListSize", list.size() + "");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_users, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        // An approve value of 1 paints the row's marker in the primary dark colour; any other
        // value paints it red.
        if (list.get(i).getApprove() == 1) {
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
        }

        // Runs on every bind, and a row tap calls notifyDataSetChanged, so the host icons switch
        // as soon as the first row is picked.
        if (selectedPostion >= 0){
            ivSelectedUsers.setVisibility(View.VISIBLE);
            ivUnselectedUsers.setVisibility(View.GONE);
        }else{
            ivSelectedUsers.setVisibility(View.GONE);
            ivUnselectedUsers.setVisibility(View.VISIBLE);
        }

        // Only the row whose index equals selectedPostion shows the highlight, e.g. tapping row 3
        // sets selectedPostion to 3, the rebind shows row 3's highlight and hides all others.
        if (selectedPostion == i){
            holder.viewSelected.setVisibility(View.VISIBLE);
        }else{
            holder.viewSelected.setVisibility(View.GONE);
        }

        holder.tvMinutesCredit.setText(list.get(i).getMinutes() +"");
        holder.tvSmsCredit.setText(list.get(i).getSms() + "");

        holder.tvUsername.setText(list.get(i).getUsername()+"");

        // A null expiry shows an "Unlimited" label; a set date is shown as the raw value, with no
        // prefix.
        if (list.get(i).getSmsExpiryDate() == null) {
            holder.tvExpiry0.setText("SMS Expiry: Unlimited");
        } else {
            holder.tvExpiry0.setText(list.get(i).getSmsExpiryDate() + "");
        }

        if (list.get(i).getMinutesExpiryDate() == null) {
            holder.tvExpiry1.setText("Voice Expiry: Unlimited");
        } else {
            holder.tvExpiry1.setText(list.get(i).getMinutesExpiryDate() + "");
        }

        // Hides the keyboard first, then opens the edit popup for the account at the position
        // captured when this row was bound.
        holder.tvUpdate.setOnClickListener(view -> {
            AccountsListing.hideKeyboard(mContext, mContext.getWindow().getDecorView().findViewById(android.R.id.content));
            dialogUpdate(list.get(i));
        });

        // The position passed in comes from the holder at click time, so it stays correct after
        // rows are reused.
        holder.setClickListener((view, position, isLongClick) -> {
            selectedPostion = position;
            notifyDataSetChanged();
        });

        // Reassigned on every bind but always reads selectedPostion, so it acts on the last tapped
        // row. The special-number flag is checked first, then the "fromUpdateMask" extra,
        // otherwise CreateMaskDialog receives the account. The special-number and create paths
        // show the account's name; the update path shows its username.
        ivSelectedUsers.setOnClickListener(view -> {
            if (fromSpecialNumbers){
                CreateSpecialNumberForAdminDialog.account = list.get(selectedPostion);
                CreateSpecialNumberForAdminDialog.etUser.setText(list.get(selectedPostion).getName());

                mContext.finish();
            }else if (mContext.getIntent().getBooleanExtra("fromUpdateMask", false)){
                UpdateMaskDialog.etUser.setText(list.get(selectedPostion).getUsername());
                UpdateMaskDialog.selectedUSerId = "" + list.get(selectedPostion).getId();
                UpdateMaskDialog.selectedUSerName = list.get(selectedPostion).getUsername();
                mContext.finish();
            }else{
                CreateMaskDialog.etUser.setText(list.get(selectedPostion).getName());
                CreateMaskDialog.selectedUSer = list.get(selectedPostion);
                mContext.finish();
            }
        });
        
    }

    /**
     * Only swaps the list reference and stored flag; the caller must call a notify method for the
     * rows to redraw.
     */
    public void setItems(ArrayList<Account> arrayList, int isEditOpen) {
        this.list = arrayList;
        this.isShowing = isEditOpen;
    }

    /**
     * Progress dialog created by the most recent Update tap, passed to updateAccount so the
     * callback can dismiss it.
     */
    ProgressDialog pd;

    /**
     * Builds the edit popup prefilled from the given account. It is not cancelable, so it closes
     * through Cancel or a status-1 reply in updateAccount.
     */
    private void dialogUpdate(Account arrayList) {

        Dialog dialog = new Dialog(mContext);

        // Entry order matters: the preset below selects indexes 1, 2 and 3 for ON, OFF and stars,
        // and index 0 is the placeholder.
        ArrayList<String> sensorList = new ArrayList<>();

        sensorList.add("Sensor State");
        sensorList.add("ON");
        sensorList.add("OFF");
        sensorList.add("Replace with stars");
        ArrayList<String> notificationsList = new ArrayList<>();

        // "None" maps to an empty value; the other labels are sent as their text.
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_account);
        dialog.setCancelable(false);
        CustomTextView tvUpdate = dialog.findViewById(R.id.tvUpdate);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);

        CustomEditText etName = dialog.findViewById(R.id.etName);
        CustomEditText etUsername = dialog.findViewById(R.id.etUsername);
        CustomEditText etPhone = dialog.findViewById(R.id.etPhone);
        CustomEditText etEmail = dialog.findViewById(R.id.etEmail);
        CustomEditText etPassword = dialog.findViewById(R.id.etPassword);
        CustomEditText etSmsCreditType = dialog.findViewById(R.id.etSmsCreditType);

        CustomTextView tvHeading = dialog.findViewById(R.id.tvHeading);

        SwitchCompat switchApprove = dialog.findViewById(R.id.switchApprove);
        SwitchCompat switchVoiceMessages = dialog.findViewById(R.id.switchVoiceMessages);
        SwitchCompat switchSandbox = dialog.findViewById(R.id.switchSandbox);
        SwitchCompat switchUseCustomizeServer = dialog.findViewById(R.id.switchUseCustomizeServer);

        AppCompatSpinner sensorSpinner = dialog.findViewById(R.id.spinnerSensor);
        sensorSpinner.setAdapter(new SensorSpinnerAdapter(mContext, R.layout.custom_spinner_item, sensorList));
        AppCompatSpinner notificationsSpinner = dialog.findViewById(R.id.spinnerNotifications);

        // Maps the chosen label to its code by comparing text, ignoring case, and stores it in the
        // adapter field rather than a local.
        sensorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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

        // No selection is taken from the account here, so this spinner starts on its first entry,
        // "None".
        notificationsSpinner.setAdapter(new NotificationsSpinnerAdapter(mContext, R.layout.custom_spinner_item, notificationsList));


        notificationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (notificationsList.get(position).equalsIgnoreCase("None")) {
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


        tvHeading.setText(arrayList.getUsername());
        etName.setText(arrayList.getName());
        etUsername.setText(arrayList.getUsername());
        etPhone.setText(arrayList.getPhone());

        etEmail.setText(arrayList.getEmail());
        etSmsCreditType.setText(arrayList.getSmsCreditType());

        // Each switch mirrors a stored flag, where 1 means on and any other value means off.
        if(arrayList.getApprove() == 1){
            switchApprove.setChecked(true);
        } else {
            switchApprove.setChecked(false);
        }

        if(arrayList.getVoiceMessage() == 1){
            switchVoiceMessages.setChecked(true);
        } else {
            switchVoiceMessages.setChecked(false);
        }

        if(arrayList.getDemoAccount() == 1){
            switchSandbox.setChecked(true);
        } else {
            switchSandbox.setChecked(false);
        }

        if(arrayList.getCustomizeServer() == 1){
            switchUseCustomizeServer.setChecked(true);
        } else {
            switchUseCustomizeServer.setChecked(false);
        }

        // The stored sensor state picks the spinner index: 1 selects ON (index 1), 0 selects OFF
        // (2), 2 selects stars (3), anything else the placeholder (0). Once selected, the
        // spinner's listener stores the matching code.
        if (arrayList.getSensorState() == 1) {
            sensorSpinner.setSelection(1);
        } else if (arrayList.getSensorState() == 0) {
            sensorSpinner.setSelection(2);
        } else if (arrayList.getSensorState() == 2) {
            sensorSpinner.setSelection(3);
        } else {
            sensorSpinner.setSelection(0);
        }

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checks run in order and stop at the first failure, which shows a toast and
                // leaves the popup open. The email check already fails on empty text through
                // isValidEmail.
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
                    // A checked switch sends "1" and an unchecked one sends an empty string, not
                    // "0".
                    String approve = "";
                    String voiceMessage  = "";
                    String demoAccount = "";
                    String customizedServer = "";
                    if (switchApprove.isChecked()) {
                        approve = "1";
                    } else {
                        approve = "";
                    }

                    if (switchSandbox.isChecked()) {
                        demoAccount = "1";
                    } else {
                        demoAccount = "";
                    }

                    if (switchVoiceMessages.isChecked()) {
                        voiceMessage = "1";
                    } else {
                        voiceMessage = "";
                    }

                    if (switchUseCustomizeServer.isChecked()) {
                        customizedServer = "1";
                    } else {
                        customizedServer = "";
                    }

                    // The progress dialog is shown before the request and handed over with the
                    // edit popup, so the callback decides which of them to close.
                    pd = createProgressDialog(mContext, "Updating...");
                    updateAccount("" + arrayList.getId(), name, username, phone, email, password, smsCreditType, approve, voiceMessage, demoAccount, customizedServer,  pd, dialog);



                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of failing.
        return list != null ? list.size() : 0;
    }

    /**
     * Sends both taps and long taps to the listener set during binding, with a flag telling which
     * kind it was.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CustomTextView tvMinutesCredit, tvSmsCredit, tvExpiry0, tvExpiry1, tvUsername;
        public ItemClickListener clickListener;
        View vApproved, viewSelected;

        CustomTextView tvUpdate;

        public ViewHolder(View view) {
            super(view);
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);


            vApproved = view.findViewById(R.id.vApproved);

            tvExpiry0 = view.findViewById(R.id.tvExpiry0);
            tvExpiry1 = view.findViewById(R.id.tvExpiry1);
            tvUsername = view.findViewById(R.id.tvUsername);
            tvSmsCredit = view.findViewById(R.id.tvSmsCredit);
            viewSelected = view.findViewById(R.id.viewSelected);
            tvUpdate = view.findViewById(R.id.tvUpdate);

            tvMinutesCredit = view.findViewById(R.id.tvMinutesCredit);

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the row's current position; setClickListener must have run in
            // onBindViewHolder before any tap arrives.
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * Set once in the constructor from stored login data; updateAccount reads it for every
     * request.
     */
    LoginResponse loginResponse;

    /**
     * Only status 1 closes both the progress and edit dialogs and reloads the host. A negative
     * status lists the server messages and leaves the edit dialog open for correction. Status 1
     * reloads the host SearchUsers.
     */
    public void updateAccount(String id, String name, String username,
                              String phone, String email, String password, String smsCreditType, String approve,
                              String voiceMessage, String demoAccount, String customizedServer, ProgressDialog pd, Dialog dialog) {
        // The two spinner fields are read when the request is built, so they carry whatever the
        // last opened dialog selected.
        RetrofitClass.getInstance().getWebRequestsInstance().hitUpdateAccount(loginResponse.getUser().getApiSessionId(), id, name, username,
                phone, email, password, smsCreditType, approve, voiceMessage, demoAccount, customizedServer,
                selectedSensorState, selectedNotificationState
        ).enqueue(new Callback<AccountUpdateResponse>() {
            @Override
            public void onResponse(Call<AccountUpdateResponse> call, Response<AccountUpdateResponse> response) {

                if (response.isSuccessful()) {
                    // Shows only the first server message. Calling onResume directly to reload
                    // requires the host activity to be a SearchUsers, or the cast fails.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(mContext,response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();
                        ((SearchUsers) mContext).onResume();
                        pd.dismiss();
                        dialog.dismiss();
                    } else if (response.body().getStatus() < 0) {

                        // The popup is not dismissed here, so the user can fix the fields and tap
                        // Update again.
                        errorsDialog(response.body().getMessage(), mContext);
                        pd.dismiss();
                    } else {
                        // Status 0 or a positive value other than 1 closes only the progress
                        // dialog, with no message.
                        pd.dismiss();
                    }
                } else {
                    // A non-2xx reply shows a generic error; the edit popup stays open.
                    Toast.makeText(mContext, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();

                }
            }

            @Override
            public void onFailure(Call<AccountUpdateResponse> call, Throwable t) {
                // Network failure closes only the progress dialog, so the user can retry from the
                // still open popup.
                Toast.makeText(mContext, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Lists every message in a RecyclerView through AdapterErrors; not cancelable, so only OK
     * closes it.
     */
    public void errorsDialog(ArrayList<String> list, Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(list, context);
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
     * Offers logout: No closes every activity in the task, Yes clears the login state and opens
     * the login screen.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);
        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mContext.finishAffinity();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap within 1000 ms of the last accepted one, e.g. taps at 5000 ms and
                // 5600 ms differ by 600, so the second returns early.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                // Marks the user logged out and removes the stored "UserData" unless fingerprint
                // login is enabled.
                tinyDB.putBoolean("LoggedIn", false);

                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }

                Intent intent = new Intent(context, Login.class);
                // Starts Login with CLEAR_TOP, then finishAffinity closes the remaining activities
                // of this task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                dialog.dismiss();
                mContext.finishAffinity();
            }
        });

        dialog.show();
    }

    /**
     * show() runs before setContentView because ProgressDialog installs its own layout when first
     * shown; setting the custom layout afterwards replaces it.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String text) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // the window may already be gone; the dialog is still set up below
        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new_processing);

        CustomTextView tvText = dialog.findViewById(R.id.text);
        tvText.setText(text);

        return dialog;
    }


}
