/*
 * Shows a full-screen form for a new package and sends its fields as multipart parts to the
 * create-package request. Each control's listener writes the current choice into a string field
 * (type, audience, unlimited, active, high volume, notification, interval). The Create button
 * checks the inputs and then calls createPackage(), which reads those strings, the text boxes, the
 * detail rows and the static shared_data. On status 1 the static listener's onRecordUpdate() runs
 * and the dialog closes. Negative statuses open a list of the server's messages. display() is the
 * entry point because it sets the listener and clears shared_data for each new form.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments;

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
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Adapters.AdapterMoreDetails;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models.MoreDetailsModel;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
import co.drameren.lifetimesms.Adapters.SpinnerAdapter;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's click interface so that a detail row's delete button reaches
 * onClickDeleteButton with that row's position.
 */
public class CreatePackageDialog extends DialogFragment implements AdapterMoreDetails.ClickListeners {

    /**
     * Fragment tag passed to show() in display(); the fragment manager files this dialog under it.
     */
    public static final String TAG = "CreateMaskDialog";
    /**
     * Static and shared by every instance, so the last display() or state restore decides who gets
     * onRecordUpdate() after a successful create.
     */
    private static Listeners listeners;
    /**
     * Static and public, so code outside this instance can reach the label. It points at the view
     * of whichever instance ran init() last, until that view is destroyed.
     */
    public static CustomTextView tvAsignUsers;
    private View view;
    private TinyDB tinyDB;
    private LoginResponse loginResponse;
    private ProgressDialog pd;
    private CustomTextView tvCreate, tvCancel;
    private ImageView ivBack;
    private AppCompatSpinner spinnerNotifications;
    private NotificationsSpinnerAdapter notificationsSpinnerAdapter;
    private CustomEditText etCredit, etPrice, etTitle;
    private RadioButton rbBranded, rbNONBranded, rbShortCode, rbVoice, rbForAllUsers, rbForSelectedUsers;
    private RadioGroup rgType, rgFor;
    private SwitchCompat switchUnlimited, switchActive, switchHighVolumePackage;
    /**
     * Static, so the user picker can reach it; display() clears it for each new form. The create
     * check treats only an empty string as "no users chosen".
     */
    public static String shared_data = "";
    private CustomEditText etMoreDetails;
    private CustomButton btnAddMoreDetails;
    private RecyclerView rvMoreDetails;
    private AdapterMoreDetails adapterMoreDetails;
    private CustomEditText etNoOfDuration;
    private AppCompatSpinner spinnerInterval;
    private SpinnerAdapter spinnerAdapter;
    private LinearLayout llDuration;
    /**
     * Uptime in ms of the last accepted Yes tap in the session-expired dialog; 0 means no tap has
     * been accepted yet.
     */
    private long mLastClickTime = 0;

    /**
     * Listeners only fire on a change, so these defaults are sent unchanged if the user never
     * touches a control. "1" is the type code rgType gives rbBranded. unlimited "1" makes the
     * create check skip the duration.
     */
    String type = "1", for_all = "all", unlimited = "1", active = "1", high_volume = "0";

    /**
     * Once the notification spinner reports a selection, "None" is stored as "". selectedDuration
     * holds the interval label that is sent as the duration part.
     */
    private String selectedNotificationState = "None", selectedDuration = "Day";
    /**
     * Owned by this dialog and handed to the adapter. The add and delete handlers change it and
     * then push it back with setItems(). createPackage() reads each row's details.
     */
    ArrayList<MoreDetailsModel> moreDetailsList = new ArrayList<>();


    /**
     * show() only schedules the fragment transaction, so the static listener and the cleared
     * shared_data are set before this instance's lifecycle callbacks or any request can read them.
     * Clearing shared_data stops users picked for an earlier form from leaking into this one.
     */
    public static CreatePackageDialog display(FragmentManager fragmentManager, Listeners listeners) {
        CreatePackageDialog exampleDialog = new CreatePackageDialog();
        exampleDialog.show(fragmentManager, TAG);

        CreatePackageDialog.listeners = listeners;
        shared_data = "";
        return exampleDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the listener is the screen that
            // hosts the dialog now.
            listeners = (Listeners) getActivity();
        }
        // Must run in onCreate, before the dialog window is built, or the full-screen theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.create_package_dialog, container, false);
        // init() must come first: clickListeners() attaches to the views that init() looks up.
        init(view);
        clickListeners(view);
        return view;
    }

    private void init(View view) {
        tinyDB = new TinyDB(getActivity());
        Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");
        Gson gson = new Gson();
        String json = tinyDB.getString("LoginData");
        // createPackage() takes the API session id from this stored login JSON.
        loginResponse = gson.fromJson(json, LoginResponse.class);
        tvCreate = (CustomTextView) view.findViewById(R.id.tvCreate);
        tvCancel = (CustomTextView) view.findViewById(R.id.tvCancel);
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        spinnerNotifications = (AppCompatSpinner) view.findViewById(R.id.spinnerNotifications);
        tvAsignUsers = (CustomTextView) view.findViewById(R.id.tvAsignUsers);
        etCredit = (CustomEditText) view.findViewById(R.id.etCredit);
        etPrice = (CustomEditText) view.findViewById(R.id.etPrice);
        etTitle = (CustomEditText) view.findViewById(R.id.etTitle);

        rbBranded = (RadioButton) view.findViewById(R.id.rbBranded);
        rbNONBranded = (RadioButton) view.findViewById(R.id.rbNONBranded);
        rbShortCode = (RadioButton) view.findViewById(R.id.rbShortCode);
        rbVoice = (RadioButton) view.findViewById(R.id.rbVoice);
        rgType = (RadioGroup) view.findViewById(R.id.rgType);

        rbForAllUsers = (RadioButton) view.findViewById(R.id.rbForAllUsers);
        rbForSelectedUsers = (RadioButton) view.findViewById(R.id.rbForSelectedUsers);
        rgFor = (RadioGroup) view.findViewById(R.id.rgFor);

        switchUnlimited = (SwitchCompat) view.findViewById(R.id.switchUnlimited);
        switchActive = (SwitchCompat) view.findViewById(R.id.switchActive);
        switchHighVolumePackage = (SwitchCompat) view.findViewById(R.id.switchHighVolumePackage);

        etMoreDetails = (CustomEditText) view.findViewById(R.id.etMoreDetails);
        rvMoreDetails = (RecyclerView) view.findViewById(R.id.rvMoreDetails);
        btnAddMoreDetails = (CustomButton) view.findViewById(R.id.btnAddMoreDetails);

        etNoOfDuration = (CustomEditText) view.findViewById(R.id.etNoOfDuration);
        spinnerInterval = (AppCompatSpinner) view.findViewById(R.id.spinnerInterval);
        llDuration = (LinearLayout) view.findViewById(R.id.llDuration);

        // The adapter shares moreDetailsList and reports deletes through this dialog's
        // onClickDeleteButton.
        adapterMoreDetails = new AdapterMoreDetails(moreDetailsList, getActivity(), this::onClickDeleteButton);
        rvMoreDetails.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMoreDetails.setAdapter(adapterMoreDetails);

    }

    /**
     * v is the inflated root. The audience and unlimited handlers use it to show or hide the user
     * and duration sections.
     */
    private void clickListeners(final View v) {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // List order fixes the spinner positions. Position 0 ("None") is mapped to "" below.
        ArrayList<String> notificationsList = new ArrayList<>();
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");

        ArrayList<String> intervalsList = new ArrayList<>();
        intervalsList.add("Day");
        intervalsList.add("Month");
        intervalsList.add("Year");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and only the first failure shows a toast. With both title
                // and credit empty, only the title message appears. The users check applies only
                // when "selected users" is chosen, and an empty shared_data counts as no users.
                if (etTitle.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter a title for your package.", Toast.LENGTH_SHORT).show();
                } else if (rbForSelectedUsers.isChecked() && shared_data.equals("")) {
                    Toast.makeText(getActivity(), "Please select users or assign package to all users.", Toast.LENGTH_SHORT).show();
                } else if (etCredit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter credit for your package.", Toast.LENGTH_SHORT).show();
                } else if (etPrice.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter price for your package.", Toast.LENGTH_SHORT).show();
                } else if (unlimited.equals("0") && (etNoOfDuration.getText().toString().trim().isEmpty() || selectedDuration.equals(""))) {
                    Toast.makeText(getActivity(), "Please set unlimited duration for your package or set expiry duration.", Toast.LENGTH_SHORT).show();
                } else {

                    createPackage();
                }

            }
        });

        notificationsSpinnerAdapter = new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList);
        spinnerNotifications.setAdapter(notificationsSpinnerAdapter);
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "None" is sent as an empty notification value. SMS, Email and Both are sent as
                // their labels.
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

        spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.custom_spinner_item, intervalsList);
        spinnerInterval.setAdapter(spinnerAdapter);
        spinnerInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sends "Day", "Month" or "Year" as the duration part. The count comes separately
                // from etNoOfDuration.
                selectedDuration = intervalsList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedDuration = "";
            }
        });

        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Maps the radio ids to type codes: Branded 1, non-branded 2, short code 3, voice
                // 4. Any other id leaves type unchanged.
                if (checkedId == rbBranded.getId()) {
                    type = "1";
                } else if (checkedId == rbNONBranded.getId()) {
                    type = "2";
                } else if (checkedId == rbShortCode.getId()) {
                    type = "3";
                } else if (checkedId == rbVoice.getId()) {
                    type = "4";
                }

            }
        });

        rgFor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Besides setting for_all, this hides the user-picker row for "all" and shows it
                // for "selected", so users can only be assigned while that row is visible.
                if (checkedId == rbForAllUsers.getId()) {
                    for_all = "all";
                    v.findViewById(R.id.dividerUser).setVisibility(View.GONE);
                    v.findViewById(R.id.llUser).setVisibility(View.GONE);
                } else if (checkedId == rbForSelectedUsers.getId()) {
                    for_all = "selected";
                    v.findViewById(R.id.llUser).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.dividerUser).setVisibility(View.VISIBLE);
                }

            }
        });

        tvAsignUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user picker on the host activity's fragment manager. Its result comes
                // back only through the static shared_data and tvAsignUsers.
                SelectUsersDialogForPackages
                        .display(getActivity().getSupportFragmentManager());
            }
        });

        switchUnlimited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning unlimited off shows the duration row and makes the create check require
                // a count. The count box is still sent either way.
                if (isChecked) {
                    v.findViewById(R.id.llDuration).setVisibility(View.GONE);
                    unlimited = "1";
                } else {
                    unlimited = "0";
                    v.findViewById(R.id.llDuration).setVisibility(View.VISIBLE);
                }
            }
        });

        switchActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    active = "1";
                } else {
                    active = "0";
                }
            }
        });

        switchHighVolumePackage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    high_volume = "1";
                } else {
                    high_volume = "0";
                }
            }
        });

        btnAddMoreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreDetailsModel moreDetailsModel = new MoreDetailsModel();
                // The count is the new list size. With two rows the new one gets 3. Deleting does
                // not renumber, so rows 1, 2, 3 minus row 2 leave counts 1 and 3.
                moreDetailsModel.setCount((moreDetailsList.size() + 1));
                moreDetailsModel.setDetails("");
                moreDetailsList.add(moreDetailsModel);
                adapterMoreDetails.setItems(moreDetailsList);
                adapterMoreDetails.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // The window only exists once the dialog is started, so the full-screen size and slide
        // animation are set here. getDialog() is null when the fragment is shown as a plain view.
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }

    }

    @Override
    public void onDestroyView() {
        // Clears the static label only if it still points at this instance's view, so a newer
        // dialog's label is not wiped.
        if (view != null && tvAsignUsers == view.findViewById(R.id.tvAsignUsers)) {
            tvAsignUsers = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds a non-cancelable prompt. No closes both the prompt and this dialog. Yes logs the user
     * out, opens Login with CLEAR_TOP, and closes both.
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
            public void onClick(View v) {

                dialog.dismiss();
                CreatePackageDialog.this.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 1000 ms of the last accepted one. A second tap 400 ms after
                // the first does nothing.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                tinyDB.putBoolean("LoggedIn", false);
                // UserData is kept only when the FingerPrintEnabled flag is true. Otherwise it is
                // removed along with the logged-in flag.
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }

                Intent intent = new Intent(context, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();

                CreatePackageDialog.this.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a progress dialog, builds one text part per form value, then sends the request
     * asynchronously. Every callback branch below dismisses that progress dialog.
     */
    public void createPackage() {
        pd = createProgressDialog(getActivity(), "Please wait...");

        // Starts from the free-text box. Each detail row is then appended after the separator
        // "!!!!!".
        String moreDetails = etMoreDetails.getText().toString().trim();


        RequestBody requestId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), etTitle.getText().toString().trim());
        RequestBody cre = RequestBody.create(MediaType.parse("multipart/form-data"), etCredit.getText().toString().trim());
        RequestBody price = RequestBody.create(MediaType.parse("multipart/form-data"), etPrice.getText().toString().trim());
        RequestBody duration = RequestBody.create(MediaType.parse("multipart/form-data"), selectedDuration);
        RequestBody durationTime = RequestBody.create(MediaType.parse("multipart/form-data"), etNoOfDuration.getText().toString().trim());
        RequestBody d_for_all = RequestBody.create(MediaType.parse("multipart/form-data"), for_all);
        RequestBody d_type = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        RequestBody d_unlimited = RequestBody.create(MediaType.parse("multipart/form-data"), unlimited);
        RequestBody d_active = RequestBody.create(MediaType.parse("multipart/form-data"), active);
        RequestBody d_high_volume = RequestBody.create(MediaType.parse("multipart/form-data"), high_volume);
        RequestBody sharedData = RequestBody.create(MediaType.parse("multipart/form-data"), shared_data);
        RequestBody notification = RequestBody.create(MediaType.parse("multipart/form-data"), selectedNotificationState);

        for (int i = 0; i < moreDetailsList.size(); i++) {

            // Text "A" with rows "B" and "C" gives "A!!!!!B!!!!!C". An empty text box with one row
            // "B" gives "!!!!!B".
            moreDetails = moreDetails + "!!!!!" + moreDetailsList.get(i).getDetails().toString().trim();
            Log.e("MoreDetails " + i, moreDetailsList.get(i).getDetails().toString().trim());
        }

        RequestBody moreDetailsData = RequestBody.create(MediaType.parse("multipart/form-data"), moreDetails);

        Log.e("All MoreDetails ", moreDetails);

        // The parts are passed by position, so their order here must match the parameters of
        // hitCreatePackage.
        RetrofitClass.getInstance().getWebRequestsInstance().hitCreatePackage(requestId, title, cre, price, duration, durationTime, d_for_all, d_type, moreDetailsData, d_unlimited, d_active, d_high_volume, sharedData, notification).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {

                    // Status 1 notifies the listener, shows the first server message and closes
                    // the form. Negative statuses show all messages in errorsDialog. Any other
                    // status only removes the progress dialog and leaves the form open without a
                    // message.
                    if (response.body().getStatus() == 1) {

                        listeners.onRecordUpdate();
                        Toast.makeText(getActivity(), "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        dismiss();

                    } else if (response.body().getStatus() < 0) {

                        errorsDialog(response.body().getMessage(), getActivity());
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }

                } else {

                    // A non-2xx HTTP response keeps the form open so the user can retry.
                    Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }

            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {

                // Reached when the request could not complete, such as no connection. The form
                // stays open.
                Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();

            }
        });

    }

    /**
     * Lists every message through AdapterErrors. The dialog cannot be cancelled, so only OK closes
     * it.
     */
    public void errorsDialog(ArrayList<String> errors, Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);

        CustomButton btnOk = (CustomButton) dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = (RecyclerView) dialog.findViewById(R.id.rvErrors);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        AdapterErrors adapter = new AdapterErrors(errors, context);
        rvErrors.setLayoutManager(linearLayoutManager);
        rvErrors.setAdapter(adapter);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the dialog first, then swaps in the custom layout with a transparent background and
     * sets the message text. It is static so callers outside this dialog can use it with any
     * context.
     */
    public static ProgressDialog createProgressDialog(Context context, String msg) {
        ProgressDialog pd = new ProgressDialog(context);
        try {
            pd.show();
        } catch (WindowManager.BadTokenException e) {
            // the host window is gone; continue without showing
        }
        pd.setCancelable(false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.progress_dialog_new);
        CustomTextView tv = pd.findViewById(R.id.text);
        tv.setText(msg);
        return pd;
    }

    /**
     * Hides the soft keyboard for the window that view is attached to.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(CharSequence target) {

        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClickDeleteButton(int position) {
        // Removes the row at the adapter position and refreshes the whole list. The other rows
        // keep their counts.
        moreDetailsList.remove(position);
        adapterMoreDetails.setItems(moreDetailsList);
        adapterMoreDetails.notifyDataSetChanged();
    }

    /**
     * The host activity must implement this, because onCreate casts getActivity() to it when the
     * dialog is restored.
     */
    public interface Listeners {

        void onRecordUpdate();
    }
}
