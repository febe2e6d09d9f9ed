/*
 * Shows a full-screen dialog that loads an existing package into a form, lets the user change it,
 * and sends the edited fields to the server as one multipart update request. display stores the
 * package, the result listener and an empty shared_data in static fields, and also puts the
 * package as JSON into the arguments so onCreate can rebuild it after the system recreates the
 * dialog. init fills the widgets and the string flags type, for_all, unlimited, active and
 * high_volume from the package; clickListeners then wires the widgets so those flags follow the
 * user's changes. The create button checks the form and calls createPackage, whose success path
 * calls onRecordUpdate on the listener and closes the dialog.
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

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Adapters.AdapterMoreDetails;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models.MoreDetailsModel;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models.Package;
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
 * Also receives delete clicks from the detail rows' adapter through
 * AdapterMoreDetails.ClickListeners, so the dialog owns the row list and the adapter only reads
 * it.
 */
public class EditPackageDialog extends DialogFragment implements AdapterMoreDetails.ClickListeners {
    /**
     * Fragment tag that display passes to show().
     */
    public static final String TAG = "CreateMaskDialog";
    /**
     * Static, so it outlives any one dialog instance; display sets it, and onCreate replaces it
     * with the host activity when the dialog is restored from saved state.
     */
    private static Listeners listeners;
    /**
     * Public static so code outside this class can fill it; display resets it to an empty string
     * for each new dialog. The create button refuses "selected users" while it is empty, and
     * createPackage sends it unchanged as a form field.
     */
    public static String shared_data = "";
    /**
     * Public static handle to the assign-users label, reassigned by each init call.
     */
    public static CustomTextView tvAsignUsers;
    /**
     * The package being edited, read by init for the form values and by createPackage for its id,
     * so it must be set before the view is created.
     */
    private static Package myPAckage;
    private View view;
    private LoginResponse loginResponse;
    private ImageView ivBack;
    private CustomTextView tvCreate;
    private CustomTextView tvCancel;
    private CustomEditText etTitle;
    private CustomEditText etCredit;
    private CustomEditText etPrice;
    private RadioButton rbBranded;
    private RadioButton rbNONBranded;
    private RadioButton rbShortCode;
    private RadioButton rbVoice;
    private RadioGroup rgType;
    private RadioButton rbForAllUsers;
    private RadioButton rbForSelectedUsers;
    private RadioGroup rgFor;
    private SwitchCompat switchUnlimited;
    private SwitchCompat switchActive;
    private SwitchCompat switchHighVolumePackage;

    private CustomEditText etMoreDetails;
    private RecyclerView rvMoreDetails;
    private CustomButton btnAddMoreDetails;

    /**
     * Form-field value for the package type, "1" to "4", matching the four type radio buttons.
     */
    String type = "1";
    /**
     * Either "all" or "selected"; it decides whether the user-selection row is shown and whether
     * shared_data must be non-empty.
     */
    String for_all = "all";
    /**
     * "1" means no expiry; "0" makes the duration row visible and required.
     */
    String unlimited = "1";
    String active = "1";
    String high_volume = "0";

    private SpinnerAdapter spinnerAdapter;
    private NotificationsSpinnerAdapter notificationsSpinnerAdapter;
    private AppCompatSpinner spinnerInterval;
    private AppCompatSpinner spinnerNotifications;
    private CustomEditText etNoOfDuration;
    private LinearLayout llDuration;
    private TinyDB tinyDB;
    private AdapterMoreDetails adapterMoreDetails;
    private ProgressDialog pd;
    /**
     * Starts as "None", but the notification spinner's listener stores "" for the None entry, so
     * the server gets "" once a selection has been reported.
     */
    private String selectedNotificationState ="None";
    /**
     * One of the interval spinner's entries, or "" when the spinner reports nothing selected; the
     * create button treats "" as a missing duration.
     */
    private String selectedDuration ="Day";
    /**
     * Detail rows after the first one, shared with AdapterMoreDetails; adding, deleting and
     * sending all work on this same list.
     */
    ArrayList<MoreDetailsModel> moreDetailsList = new ArrayList<>();


    /**
     * Call this instead of the constructor so the static package and listener are set. show() only
     * commits a fragment transaction, which runs later, so the static fields assigned after it are
     * in place before onCreate and init read them.
     */
    public static EditPackageDialog display(FragmentManager fragmentManager, Listeners listener, Package sPackage) {
        EditPackageDialog createMaskDialog = new EditPackageDialog();
        Bundle arguments = new Bundle();
        // The JSON copy is what onCreate reads back when the system recreates the dialog without
        // display being called.
        arguments.putString("package", new Gson().toJson(sPackage));
        createMaskDialog.setArguments(arguments);
        createMaskDialog.show(fragmentManager, TAG);
        listeners = listener;
        myPAckage = sPackage;
        shared_data = "";
        return createMaskDialog;
    }

    /**
     * The full-screen style is set here because a DialogFragment's style must be set before its
     * dialog is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the package comes back from the
            // arguments, and the listener is the screen that hosts the dialog now.
            myPAckage = new Gson().fromJson(requireArguments().getString("package"), Package.class);
            // The cast throws if the hosting activity does not implement Listeners.
            listeners = (Listeners) getActivity();
        }
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * Calls init before clickListeners; with the reverse order, the prefill in init would fire the
     * radio and switch listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.edit_package_dialog, container, false);
        init(view);
        clickListeners(view);
        return view;
    }

    /**
     * init runs before clickListeners, so the setChecked calls below fire none of the radio or
     * switch listeners; init itself shows llUser and llDuration as the package's values need.
     */
    private void init(View view) {
        // Reads the stored login JSON back into LoginResponse; createPackage takes the api session
        // id from it, so a missing login entry fails only when the form is sent.
        tinyDB = new TinyDB(getActivity());
        // The typeface is loaded but not applied anywhere in the shown code.
        Typeface asapLight = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");
        Gson gson = new Gson();
        String json = tinyDB.getString("LoginData");
        loginResponse = gson.fromJson(json, LoginResponse.class);
        tvCreate = view.findViewById(R.id.tvCreate);
        tvCancel = view.findViewById(R.id.tvCancel);
        ivBack = view.findViewById(R.id.ivBack);
        spinnerNotifications = view.findViewById(R.id.spinnerNotifications);
        tvAsignUsers = view.findViewById(R.id.tvAsignUsers);
        etCredit = view.findViewById(R.id.etCredit);
        etPrice = view.findViewById(R.id.etPrice);
        etTitle = view.findViewById(R.id.etTitle);
        rbBranded = view.findViewById(R.id.rbBranded);
        rbNONBranded = view.findViewById(R.id.rbNONBranded);
        rbShortCode = view.findViewById(R.id.rbShortCode);
        rbVoice = view.findViewById(R.id.rbVoice);
        rgType = view.findViewById(R.id.rgType);
        rbForAllUsers = view.findViewById(R.id.rbForAllUsers);
        rbForSelectedUsers = view.findViewById(R.id.rbForSelectedUsers);
        rgFor = view.findViewById(R.id.rgFor);
        switchUnlimited = view.findViewById(R.id.switchUnlimited);
        switchActive = view.findViewById(R.id.switchActive);
        switchHighVolumePackage = view.findViewById(R.id.switchHighVolumePackage);

        etMoreDetails = view.findViewById(R.id.etMoreDetails);
        rvMoreDetails = view.findViewById(R.id.rvMoreDetails);
        btnAddMoreDetails = view.findViewById(R.id.btnAddMoreDetails);
        adapterMoreDetails = new AdapterMoreDetails(moreDetailsList, getActivity(),this);
        rvMoreDetails.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMoreDetails.setAdapter(adapterMoreDetails);

        etNoOfDuration = view.findViewById(R.id.etNoOfDuration);
        spinnerInterval = view.findViewById(R.id.spinnerInterval);
        llDuration = view.findViewById(R.id.llDuration);

        // Position order matters: index 0 ("None") is mapped to an empty notification value by the
        // listener below.
        ArrayList<String> notificationsList = new ArrayList<>();
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");

        // The order Day, Month, Year must match the setSelection indexes 0, 1 and 2 used when
        // prefilling from the package.
        ArrayList<String> intervalList = new ArrayList<>();
        intervalList.add("Day");
        intervalList.add("Month");
        intervalList.add("Year");

        notificationsSpinnerAdapter = new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList);
        spinnerNotifications.setAdapter(notificationsSpinnerAdapter);

        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The check compares the entry text, not the position, so renaming the "None"
                // entry would send it literally.
                if (notificationsList.get(position).equalsIgnoreCase("None")) {
                    selectedNotificationState = "";
                } else {
                    selectedNotificationState = notificationsList.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectedNotificationState = "";

            }
        });

        spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.custom_spinner_item, intervalList);
        spinnerInterval.setAdapter(spinnerAdapter);
        spinnerInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                selectedDuration = intervalList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectedDuration = "";

            }
        });


        // The calls below assume the package's title, type, forAll, credit, price, unlimited,
        // active, highVolume and details are all non-null; each is dereferenced directly.
        etTitle.setText(myPAckage.getTitle().toString());

        // A type other than 1 to 4 leaves type at its default "1" and checks no type button from
        // here.
        if (myPAckage.getType().intValue() == 1) {
            rbBranded.setChecked(true);
            type = "1";
        } else if (myPAckage.getType().intValue() == 2) {
            rbNONBranded.setChecked(true);
            type = "2";
        } else if (myPAckage.getType().intValue() == 3) {
            rbShortCode.setChecked(true);
            type = "3";
        } else if (myPAckage.getType().intValue() == 4) {
            rbVoice.setChecked(true);
            type = "4";
        }

        // A forAll value other than 0 or 1 keeps for_all as "all" and checks neither button from
        // here.
        if (myPAckage.getForAll().intValue() == 1) {
            rbForAllUsers.setChecked(true);
            for_all = "all";
        } else if (myPAckage.getForAll().intValue() == 0) {
            rbForSelectedUsers.setChecked(true);
            for_all = "selected";

        }

        etCredit.setText(myPAckage.getCredit().toString());
        etPrice.setText(myPAckage.getPrice().toString());

        // Duration fields are only prefilled for limited packages; an unlimited package leaves the
        // spinner at Day and the count field empty.
        if (myPAckage.getUnlimited().intValue() == 0) {
            switchUnlimited.setChecked(false);
            unlimited = "0";
            // Matching ignores case, so "month" and "Month" both select index 1; a value outside
            // the three leaves the spinner where it is.
            if (myPAckage.getDuration().equalsIgnoreCase("day")) {
                spinnerInterval.setSelection(0);
            } else if (myPAckage.getDuration().equalsIgnoreCase("month")) {
                spinnerInterval.setSelection(1);
            } else if (myPAckage.getDuration().equalsIgnoreCase("year")) {
                spinnerInterval.setSelection(2);
            }
            // Holds the package's own spelling (for example "month") until the spinner listener
            // reports a selection and replaces it with the list entry.
            selectedDuration = myPAckage.getDuration();

            etNoOfDuration.setText(myPAckage.getNoOfDuration().toString());

        } else {
            switchUnlimited.setChecked(true);
            unlimited = "1";
        }

        if (myPAckage.getActive().intValue() == 0) {
            switchActive.setChecked(false);
            active = "0";
        } else {
            switchActive.setChecked(true);
            active = "1";
        }
        if (myPAckage.getHighVolume().intValue() == 0) {
            switchHighVolumePackage.setChecked(false);
            high_volume = "0";
        } else {
            switchHighVolumePackage.setChecked(true);
            high_volume = "1";
        }


        // The package must carry at least one detail, because get(0) on an empty list throws.
        // remove(0) changes a copy, not the package's own list. The remaining rows are numbered
        // from 0 here, while rows added later are numbered from size()+1.
        ArrayList<String> detailsList = new ArrayList<>();
        detailsList = new ArrayList<>(myPAckage.getDetails());
        // The first detail goes into the text field, the rest become list rows
        etMoreDetails.setText(detailsList.get(0).toString());
        detailsList.remove(0);
        for (int i=0; i< detailsList.size();i++){
            MoreDetailsModel moreDetailsModel = new MoreDetailsModel();
            moreDetailsModel.setCount(i);
            moreDetailsModel.setDetails(detailsList.get(i));
            moreDetailsList.add(moreDetailsModel);
        }
        adapterMoreDetails.setItems(moreDetailsList);
        adapterMoreDetails.notifyDataSetChanged();
        // The visibility is set here from the prefilled flags because the switch and radio
        // listeners are not attached yet and so do not run for the prefill.
        llDuration.setVisibility(unlimited.equals("0") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.llUser).setVisibility(for_all.equals("selected") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.dividerUser).setVisibility(for_all.equals("selected") ? View.VISIBLE : View.GONE);
    }

    /**
     * Each widget listener only updates one string flag or a visibility; nothing is sent until the
     * create button passes its checks.
     */
    private void clickListeners(View v) {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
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
        // The checks run in this order and stop at the first failure, so only one toast shows per
        // tap.
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etTitle.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter a title for your package.", Toast.LENGTH_SHORT).show();
                } else if (rbForSelectedUsers.isChecked() && shared_data.equals("")) {
                    Toast.makeText(getActivity(), "Please select users or assign package to all users.", Toast.LENGTH_SHORT).show();
                } else if (etCredit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter credit for your package.", Toast.LENGTH_SHORT).show();
                } else if (etPrice.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter price for your package.", Toast.LENGTH_SHORT).show();
                } else if ((unlimited.equals("0") && (etNoOfDuration.getText().toString().trim().isEmpty() || selectedDuration.equals("")))) {
                    Toast.makeText(getActivity(), "Please set unlimited duration for your package or set expiry duration.", Toast.LENGTH_SHORT).show();
                } else {
                    createPackage();
                }

            }
        });

        // Maps the checked radio back to the same "1" to "4" codes that init read from the
        // package.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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

        // Keeps the user-selection row visible only for "selected", matching the check on
        // shared_data in the create button.
        rgFor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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

        // Opens the selection dialog in the activity's fragment manager; this dialog reads only
        // the static shared_data afterwards.
        tvAsignUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectUsersDialogForPackages.display(getActivity().getSupportFragmentManager());
            }
        });

        // Turning unlimited off shows the duration row, which the create button then requires.
        switchUnlimited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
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
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    active = "1";
                } else {
                    active = "0";

                }
            }
        });

        switchHighVolumePackage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    high_volume = "1";
                } else {
                    high_volume = "0";
                }
            }
        });
        // Each tap appends one empty row; rows left empty are still joined into the details string
        // when sending.
        btnAddMoreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreDetailsModel moreDetailsModelObj = new MoreDetailsModel();
                moreDetailsModelObj.setCount(moreDetailsList.size()+1);
                moreDetailsModelObj.setDetails("");
                moreDetailsList.add(moreDetailsModelObj);
                adapterMoreDetails.setItems(moreDetailsList);
                adapterMoreDetails.notifyDataSetChanged();
            }
        });


    }

    /**
     * The window size is set here, after the dialog exists, because getDialog() is only non-null
     * once the dialog has been created.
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
     * Time of the last accepted tap on the session-expired confirm button, compared against
     * elapsedRealtime.
     */
    private long mLastClickTime = 0;

    /**
     * Builds a non-cancelable confirm dialog: "No" closes it and this dialog; "Yes" logs the user
     * out and opens the Login screen.
     */
    public void sessionExpiredDialogBox(Context context, final TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);

        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The logged-in flag is cleared before navigating, and the stored user data is
                // kept only when fingerprint login is enabled.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }

                // FLAG_ACTIVITY_CLEAR_TOP only clears activities above an existing Login instance
                // in the task; without one, a new Login is started on top.
                Intent intent = new Intent(context, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends every form field as a text part, even ones the server may ignore, such as the duration
     * fields of an unlimited package.
     */
    public void createPackage(){

        // The progress dialog is created before the request and must be dismissed in every
        // callback branch, because it is not cancelable.
        pd = createProgressDialog(getActivity(), "Please wait...");
        String moreDetails = etMoreDetails.getText().toString().trim();
        // Throws if no login data was stored, since loginResponse would then be null.
        RequestBody api_session_id = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), etTitle.getText().toString().trim());
        RequestBody credit = RequestBody.create(MediaType.parse("multipart/form-data"), etCredit.getText().toString().trim());
        RequestBody price = RequestBody.create(MediaType.parse("multipart/form-data"), etPrice.getText().toString().trim());
        // Sent even when unlimited is "1", so the server gets Day or the last interval chosen.
        RequestBody unlimitedDuration = RequestBody.create(MediaType.parse("multipart/form-data"), selectedDuration);
        RequestBody noOfDuration = RequestBody.create(MediaType.parse("multipart/form-data"), etNoOfDuration.getText().toString().trim());
        RequestBody forAll = RequestBody.create(MediaType.parse("multipart/form-data"), for_all);
        RequestBody type1 = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        RequestBody unlimitedTime = RequestBody.create(MediaType.parse("multipart/form-data"), unlimited);
        RequestBody active1 = RequestBody.create(MediaType.parse("multipart/form-data"), active);
        RequestBody highVolumePackage = RequestBody.create(MediaType.parse("multipart/form-data"), high_volume);
        RequestBody shareData = RequestBody.create(MediaType.parse("multipart/form-data"), shared_data);
        RequestBody notifications = RequestBody.create(MediaType.parse("multipart/form-data"), selectedNotificationState);
        // The id comes from the static package, so the update targets the package passed to
        // display or restored in onCreate.
        RequestBody packageId = RequestBody.create(MediaType.parse("multipart/form-data"), myPAckage.getId().toString());

        // Details are sent as one string joined by "!!!!!"
        for (int i=0; i< moreDetailsList.size();i++){
            // Example: first field "A" and rows "B" and "C" give "A!!!!!B!!!!!C"; an empty added
            // row adds a trailing "!!!!!". A row whose details are null throws here.
            moreDetails = moreDetails + "!!!!!" + moreDetailsList.get(i).getDetails().toString().trim();
            Log.e("MoreDetails "+i,moreDetailsList.get(i).getDetails().toString().trim());
        }

        RequestBody moreDetails1 = RequestBody.create(MediaType.parse("multipart/form-data"), moreDetails);
        Log.e("All MoreDetails ",moreDetails);
        // The update call answers with a LoginResponse-shaped body, read only for its status and
        // message list.
        Call<LoginResponse> loginResponseCall = RetrofitClass.getInstance().getWebRequestsInstance().hitUpdatePackage(api_session_id,packageId,title, credit, price,unlimitedDuration,noOfDuration, forAll,type1,moreDetails1,unlimitedTime,active1,highVolumePackage,shareData,notifications);
        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 means saved: the listener is told to refresh, the first message is
                    // shown, and both dialogs close.
                    if (response.body().getStatus() == 1) {
                        listeners.onRecordUpdate();
                        Toast.makeText(getActivity(), response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();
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
     * Shows each message as a row in a list; the dialog cannot be dismissed by tapping outside,
     * only with OK.
     */
    public void errorsDialog(ArrayList<String> msg, Context context) {
        Dialog errorDialog = new Dialog(context);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.dialog_errors);
        errorDialog.setCancelable(false);

        CustomButton btnOk = errorDialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = errorDialog.findViewById(R.id.rvErrors);
        RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(msg, context);
        rvErrors.setLayoutManager(rvLayoutManager);
        rvErrors.setAdapter(adapterErrors);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();


    }

    /**
     * Static, so any screen can use it; it returns the dialog so the caller can dismiss it when
     * the work ends.
     */
    public static ProgressDialog createProgressDialog(Context context, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // If the window token is no longer valid, show() throws BadTokenException; it is caught so
        // setup continues instead of crashing.
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The custom layout is set after show(), and the message goes into that layout's text
        // view.
        progressDialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView tvText = progressDialog.findViewById(R.id.text);
        tvText.setText(msg);

        return progressDialog;
    }

    /**
     * Implemented by the screen that opens this dialog; onRecordUpdate is called once after a
     * successful update.
     */
    public interface Listeners {
        void onRecordUpdate();
    }

    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Empty or null input returns false before the pattern check; otherwise the platform email
     * pattern must match the whole text.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * The position is an index into moreDetailsList; the remaining rows keep their old counts,
     * since nothing renumbers them.
     */
    @Override
    public void onClickDeleteButton(int rotPosition) {
        moreDetailsList.remove(rotPosition);
        adapterMoreDetails.setItems(moreDetailsList);
        adapterMoreDetails.notifyDataSetChanged();
    }
}
