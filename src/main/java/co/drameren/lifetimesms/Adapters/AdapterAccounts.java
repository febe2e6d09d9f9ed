/*
 * Binds a list of Account records into rows that show credits, contact details, expiry dates and
 * an approval colour strip, and passes add and remove credit taps to the caller through
 * OnClickListeners. Tapping a row's update text opens a form dialog prefilled from that account.
 * Its spinners write selectedSensorState and selectedNotificationState on the adapter itself. On
 * submit, updateAccount sends the form fields plus those two shared values, authenticated by the
 * session id from the LoginResponse parsed at construction. The server status decides between a
 * toast, a reload of the host, or a dialog listing the returned errors. The success path casts
 * mContext to AccountsListing, so the hosting activity must be one.
 */
package co.drameren.lifetimesms.Adapters;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.Login;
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

public class AdapterAccounts extends RecyclerView.Adapter<AdapterAccounts.ViewHolder> {

    /**
     * Rows to display, replaced as a whole by setItems; click listeners read from it by index at
     * tap time, not at bind time.
     */
    ArrayList<Account> list;
    int isShowing;
    AppCompatActivity mContext;
    OnClickListeners clickListeners;
    TinyDB tinyDB;
    ProgressDialog pd;
    /**
     * Parsed once in the constructor from the stored LoginData JSON; its user's API session id
     * authenticates every update request, and Gson yields null when there is no stored JSON to
     * parse.
     */
    LoginResponse loginResponse;
    private long mLastClickTime = 0L;
    /**
     * Sensor code chosen in the most recent update dialog: empty for the placeholder, otherwise
     * "1", "0" or "2". It lives on the adapter, not the dialog, and updateAccount reads it when
     * building the request.
     */
    String selectedSensorState = "";
    /**
     * Notification label chosen in the dialog ("SMS", "Email" or "Both"), sent as is, or empty
     * when None is chosen.
     */
    String selectedNotificationState = "";

    /**
     * Implemented by the host to handle credit changes; the adapter only hands over the tapped
     * Account and changes no credits itself.
     */
    public interface OnClickListeners {
        void onClickAddCredit(Account item);

        void onClickRemoveCredit(Account item);
    }


    /**
     * Stores the caller's list reference directly. The list must be non-null here because its size
     * is logged, even though getItemCount tolerates null later.
     */
    public AdapterAccounts(ArrayList<Account> list, AppCompatActivity mContext, int isShowing, OnClickListeners clickListeners) {
        this.list = list;
        this.mContext = mContext;
        this.isShowing = isShowing;
        this.tinyDB = new TinyDB(mContext);
        this.clickListeners = clickListeners;
        Gson gson = new Gson();
        String loginJson = tinyDB.getString("LoginData");
        loginResponse = gson.fromJson(loginJson, LoginResponse.class);

        Log.e("ListSize", "" + list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_new, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Swaps the data and mode without calling notifyDataSetChanged, so the caller must notify the
     * RecyclerView for the rows to refresh.
     */
    public void setItems(ArrayList<Account> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // An approve value of 1 colours the strip primary dark; any other value, including 0,
        // shows red.
        if (list.get(position).getApprove() == 1) {
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
        }

        // Prefixing "" turns numbers and nulls into text; a null field shows the word null rather
        // than throwing.
        holder.tvMinutesCredit.setText("" + list.get(position).getMinutes());
        holder.tvSmsCredit.setText("" + list.get(position).getSms());
        holder.tvUsername.setText("" + list.get(position).getUsername());
        holder.tvEmail.setText("" + list.get(position).getEmail());
        holder.tvMobileNo.setText("" + list.get(position).getPhone());

        // Listeners are set again on every bind because holders are recycled; each one captures
        // the bind-time position and looks the account up at that index when tapped.
        holder.llAddCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListeners.onClickAddCredit(list.get(position));
            }
        });

        holder.llRemoveCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListeners.onClickRemoveCredit(list.get(position));
            }
        });

        // A null expiry date means no expiry and shows the Unlimited label; otherwise the raw date
        // value is shown without a prefix.
        if (list.get(position).getSmsExpiryDate() == null) {
            holder.tvExpiry0.setText("SMS Expiry: Unlimited");
        } else {
            holder.tvExpiry0.setText("" + list.get(position).getSmsExpiryDate());
        }

        if (list.get(position).getMinutesExpiryDate() == null) {
            holder.tvExpiry1.setText("Voice Expiry: Unlimited");
        } else {
            holder.tvExpiry1.setText("" + list.get(position).getMinutesExpiryDate());
        }


        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard first, using the activity's content view, so it does not
                // sit over the dialog.
                AccountsListing.hideKeyboard(mContext, mContext.getWindow().getDecorView().findViewById(android.R.id.content));
                dialogUpdate(list.get(position));
            }
        });

        // Whole-row clicks and long clicks reach this listener, which ignores them. It is still
        // set because ViewHolder's click handlers call clickListener without a null check.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
            }
        });
    }

    /**
     * Builds a new non-cancelable dialog on each call, fills it from item, and wires submit to
     * validation and then updateAccount; only Cancel or a successful update closes it.
     */
    private void dialogUpdate(Account item) {


        Dialog dialog = new Dialog(mContext);
        // This local list shadows the adapter's row list inside this method, so list.get(i) below
        // reads spinner labels. Its order fixes the indices used later: 0 placeholder, 1 ON, 2
        // OFF, 3 Replace with stars.
        ArrayList<String> list = new ArrayList<>();
        list.add("Sensor State");
        list.add("ON");
        list.add("OFF");
        list.add("Replace with stars");

        ArrayList<String> notificationsList = new ArrayList<>();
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
        SwitchCompat sandboxSwitch = dialog.findViewById(R.id.switchSandbox);
        SwitchCompat customizeServerSwitch = dialog.findViewById(R.id.switchUseCustomizeServer);
        AppCompatSpinner spinner = dialog.findViewById(R.id.spinnerSensor);
        AppCompatSpinner spinner2 = dialog.findViewById(R.id.spinnerNotifications);

        SensorSpinnerAdapter adapter2 = new SensorSpinnerAdapter(mContext, R.layout.custom_spinner_item, list);
        spinner.setAdapter(adapter2);
        // Compares labels case-insensitively to turn the chosen row into the code kept in
        // selectedSensorState.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Sensor state codes sent to the server: 1 = on, 0 = off, 2 = replace with stars
                if (list.get(i).equalsIgnoreCase("Sensor State")) {
                    selectedSensorState = "";
                } else if (list.get(i).equalsIgnoreCase("ON")) {
                    selectedSensorState = "1";
                } else if (list.get(i).equalsIgnoreCase("OFF")) {
                    selectedSensorState = "0";
                } else if (list.get(i).equalsIgnoreCase("Replace with stars")) {
                    selectedSensorState = "2";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedSensorState = "";
            }
        });

        NotificationsSpinnerAdapter adapter3 = new NotificationsSpinnerAdapter(mContext, R.layout.custom_spinner_item, notificationsList);
        spinner2.setAdapter(adapter3);
        // This spinner is not preset from item, so it starts on its first entry, None, which sends
        // an empty value.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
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

        tvHeading.setText(item.getUsername());
        etName.setText(item.getName());
        etUsername.setText(item.getUsername());
        etPhone.setText(item.getPhone());
        etEmail.setText(item.getEmail());
        etSmsCreditType.setText(item.getSmsCreditType());

        // Each switch is checked only when its flag equals exactly 1; any other value leaves it
        // off.
        if (item.getApprove() == 1) {
            switchApprove.setChecked(true);
        } else {
            switchApprove.setChecked(false);
        }
        if (item.getVoiceMessage() == 1) {
            switchVoiceMessages.setChecked(true);
        } else {
            switchVoiceMessages.setChecked(false);
        }
        if (item.getDemoAccount() == 1) {
            sandboxSwitch.setChecked(true);
        } else {
            sandboxSwitch.setChecked(false);
        }
        if (item.getCustomizeServer() == 1) {
            customizeServerSwitch.setChecked(true);
        } else {
            customizeServerSwitch.setChecked(false);
        }

        // Maps the stored code back to a spinner index. For example, 1 selects ON (1), 0 selects
        // OFF (2) and 2 selects stars (3). Any other code selects the placeholder, which sends an
        // empty sensor state.
        if (item.getSensorState() == 1) {
            spinner.setSelection(1);
        } else if (item.getSensorState() == 0) {
            spinner.setSelection(2);
        } else if (item.getSensorState() == 2) {
            spinner.setSelection(3);
        } else {
            spinner.setSelection(0);
        }

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, so a single tap shows at most
                // one toast.
                if (etName.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etUsername.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Username", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etPhone.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter Phone", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isValidEmail(etEmail.getText().toString()) || etEmail.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please Enter valid Email", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The id goes out as text, and the password field is sent even when left
                    // blank.
                    String id = ("" + item.getId());
                    String name = etName.getText().toString();
                    String username = etUsername.getText().toString();
                    String phone = etPhone.getText().toString();
                    String email = etEmail.getText().toString();
                    String password = etPassword.getText().toString();
                    String smsCreditType = etSmsCreditType.getText().toString();
                    // Flags default to an empty string rather than "0", so an unchecked switch
                    // sends an empty value.
                    String approve = "";
                    String sandbox = "";
                    String voiceMessage = "";
                    String customizeServer = "";

                    if (switchApprove.isChecked()) {
                        approve = "1";
                    }
                    if (sandboxSwitch.isChecked()) {
                        sandbox = "1";
                    }
                    if (switchVoiceMessages.isChecked()) {
                        voiceMessage = "1";
                    }
                    if (customizeServerSwitch.isChecked()) {
                        customizeServer = "1";
                    }

                    // The progress dialog is kept in the adapter field and also passed on;
                    // updateAccount's callbacks dismiss the passed instance.
                    pd = createProgressDialog(mContext, "Updating...");
                    updateAccount(id, name, username, phone, email, password, smsCreditType,
                            approve, voiceMessage, sandbox, customizeServer, pd, dialog);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Holds the row views found once per inflated layout, and routes whole-row click and long
     * click to clickListener with the current position and a long-click flag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ItemClickListener clickListener;
        CustomTextView tvEmail, tvExpiry0, tvExpiry1,
                tvMobileNo, tvUsername, tvMinutesCredit, tvSmsCredit, tvUpdate;
        View vApproved;
        LinearLayout llAddCredit, llRemoveCredit;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            tvEmail = itemView.findViewById(R.id.tvEmail);
            tvMobileNo = itemView.findViewById(R.id.tvMobileNo);
            vApproved = itemView.findViewById(R.id.vApproved);
            tvExpiry0 = itemView.findViewById(R.id.tvExpiry0);
            tvExpiry1 = itemView.findViewById(R.id.tvExpiry1);
            tvUsername = itemView.findViewById(R.id.tvUsername);
            tvSmsCredit = itemView.findViewById(R.id.tvSmsCredit);
            tvUpdate = itemView.findViewById(R.id.tvUpdate);
            tvMinutesCredit = itemView.findViewById(R.id.tvMinutesCredit);

            llRemoveCredit = itemView.findViewById(R.id.llRemoveCredit);
            llAddCredit = itemView.findViewById(R.id.llAddCredit);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // clickListener must be set before a tap arrives; onBindViewHolder sets it on every
            // bind.
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), true);
            // Returning true consumes the long press, so a normal click does not also fire.
            return true;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return list != null ? list.size() : 0;
    }

    /**
     * Empty or null text fails before the pattern check runs.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Sends the form values plus the adapter's selectedSensorState and selectedNotificationState,
     * authenticated by the stored session id. Retrofit runs the call asynchronously and delivers
     * the callbacks on the Android main thread, so they can show toasts and dismiss dialogs
     * directly.
     */
    public void updateAccount(String id, String name, String username,
                              String phone, String email, String password,
                              String smsCreditType, String approve, String voiceMessage,
                              String sandbox, String customizeServer,
                              ProgressDialog pd, Dialog dialog) {

        RetrofitClass.getInstance().getWebRequestsInstance().hitUpdateAccount(loginResponse.getUser().getApiSessionId(),
                id, name, username, phone, email, password, smsCreditType,
                approve, voiceMessage, sandbox, customizeServer, selectedSensorState, selectedNotificationState)
                .enqueue(new Callback<AccountUpdateResponse>() {
                    @Override
                    public void onResponse(Call<AccountUpdateResponse> call, Response<AccountUpdateResponse> response) {
                        // A non-2xx HTTP code takes the else branch; body() is read only for a
                        // successful response.
                        if (response.isSuccessful()) {
                            // Status 1 means success: the first server message is shown, the host
                            // list reloads through its onResume, and both dialogs close.
                            if (response.body().getStatus() == 1) {

                                Toast.makeText(mContext, "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                                ((AccountsListing) mContext).onResume();
                                pd.dismiss();
                                dialog.dismiss();
                            } else {
                                // A negative status carries messages that are listed in an errors
                                // dialog. Zero, or any positive value other than 1, shows a
                                // generic failure. In both cases the form stays open for
                                // correction.
                                if (response.body().getStatus() < 0) {
                                    errorsDialog(response.body().getMessage(), mContext);
                                    pd.dismiss();
                                } else {
                                    Toast.makeText(mContext, "Update failed!", Toast.LENGTH_SHORT).show();
                                    pd.dismiss();
                                }
                            }

                        } else {
                            Toast.makeText(mContext, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<AccountUpdateResponse> call, Throwable t) {
                        Toast.makeText(mContext, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Shows each message in errorsList as a row through AdapterErrors, inside a non-cancelable
     * dialog that only OK closes.
     */
    public void errorsDialog(ArrayList<String> errorsList, Context mContext) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);

        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        RecyclerView errorsRV = dialog.findViewById(R.id.rvErrors);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        AdapterErrors myAdapter = new AdapterErrors(errorsList, mContext);

        errorsRV.setLayoutManager(linearLayoutManager);
        errorsRV.setAdapter(myAdapter);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks whether to sign in again. No closes the whole task. Yes clears the logged-in flag,
     * removes stored UserData unless fingerprint login is enabled, starts Login with CLEAR_TOP,
     * then closes the task.
     */
    public void sessionExpiredDialogBox(final Context context, TinyDB tinyDB) {
        Dialog dialog;
        dialog = new Dialog(context);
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
                // Ignores taps within 1000 ms of the last accepted one; for example, taps at 5000
                // and 5600 ms act only once. mLastClickTime is shared across the adapter.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent intent = new Intent(context, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                dialog.dismiss();
                mContext.finishAffinity();
            }
        });
        dialog.show();
    }
    /**
     * Shows the dialog before setting its content view so the custom layout replaces the one
     * ProgressDialog installs when it is created. A BadTokenException, raised when the window
     * cannot host a dialog, is swallowed and the dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String msg) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        // A transparent window background lets the custom layout's own shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new_processing);
        CustomTextView textView = dialog.findViewById(R.id.text);
        textView.setText(msg);
        return dialog;
    }
}
