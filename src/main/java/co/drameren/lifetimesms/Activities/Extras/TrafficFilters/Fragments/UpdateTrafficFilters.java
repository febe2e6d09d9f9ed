/*
 * Full-screen dialog that edits one traffic filter. It fetches the account's server list, lets the
 * user pick a server for each of six operator slots and a status, and sends the choice for the
 * filter's from value. The steps run in a fixed order: display stores the filter, onCreateView
 * starts getServers behind a progress dialog, and only a successful reply fills serversList and
 * then runs init followed by clickListeners. The spinner and radio listeners write the shared
 * fields moblinkID through scoID and Status, which createMask reads when the user confirms. On
 * success the host activity's list is reloaded and the dialog closes.
 */
package co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Fragments;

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
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models.TrafficFilter;
import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.TrafficFiltersListing;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Adapters.SpinnerAdapterMoblink;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.SpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.CreateMaskModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.Server;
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

public class UpdateTrafficFilters extends DialogFragment {

    public static final String TAG = "CreateMaskDialog";
    private ImageView ivBack;
    private View view;
    private CustomTextView tvCreate, tvCancel;
    private CustomEditText etMask;
    private ArrayList<Server> serversList;
    private ProgressDialog pd;
    private LoginResponse loginResponse;
    private TinyDB tinyDB;
    private ArrayList<String> operatorsList;
    private SpinnerAdapter adapterOperators;

    private RadioGroup rgStatus;
    private RadioButton rbApproved, rbPending, rbRejected, rbAll;
    private AppCompatSpinner spinnerOperators;
    private SpinnerAdapterMoblink adapterMoblink, adapterZong, adapterWarid, adapterUfone, adapterTelenor, adapterSCO;
    private AppCompatSpinner spinnerMoblink, spinnerZong, spinnerWarid, spinnerUfone, spinnerTelenor, spinnerSCO;

    /**
     * The field is static, so every instance shares it. display overwrites it before showing, and
     * createMask reads item.from from here rather than from the arguments.
     */
    private static TrafficFilter item;

    /**
     * Stores the filter in two places: the static item and the arguments, as JSON. The arguments
     * survive recreation, and onCreate reads them back. The fragment is shown immediately and also
     * returned to the caller.
     */
    public static UpdateTrafficFilters display(FragmentManager fragmentManager, TrafficFilter item) {
        UpdateTrafficFilters filters = new UpdateTrafficFilters();
        UpdateTrafficFilters.item = item;
        Bundle arguments = new Bundle();
        arguments.putString("item", new Gson().toJson(item));
        filters.setArguments(arguments);
        filters.show(fragmentManager, TAG);
        return filters;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the filter comes back from the arguments.
            item = new Gson().fromJson(requireArguments().getString("item"), TrafficFilter.class);
        }
        // The full-screen dialog theme must be applied here in onCreate, before the dialog is
        // built.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.update_traffic_filters, container, false);

        tinyDB = new TinyDB(getActivity());
        // getServers reads the session id from loginResponse, so the login data has to be parsed
        // before the fetch starts.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        // Only the progress dialog and the server fetch start here. The form's views are wired
        // later by getServers, so until then the spinners and buttons have no adapters or
        // listeners.
        pd = createProgressDialog(getActivity(), "Updating Masks. Please wait...");
        getServers(pd, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The progress shows in the screen's window, which goes with the screen (e.g. on rotation).
        // The dialog that the system shows in its place loads again.
        pd.dismiss();
        super.onDestroyView();
    }

    public long mLastClickTime = 0;

    /**
     * Builds the form from serversList, so it may only run after getServers has stored a
     * successful reply. All six server spinners get their own adapter over the same list, so a
     * spinner position indexes serversList directly.
     */
    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        tinyDB = new TinyDB(getActivity());
        Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");

        spinnerMoblink = view.findViewById(R.id.spinnerMoblink);
        spinnerZong = view.findViewById(R.id.spinnerZong);
        spinnerWarid = view.findViewById(R.id.spinnerWarid);
        spinnerUfone = view.findViewById(R.id.spinnerUfone);
        spinnerTelenor = view.findViewById(R.id.spinnerTelenor);
        spinnerSCO = view.findViewById(R.id.spinnerSCO);

        adapterMoblink = new SpinnerAdapterMoblink(getActivity(), R.layout.custom_spinner_item, serversList);
        spinnerMoblink.setAdapter(adapterMoblink);

        adapterZong = new SpinnerAdapterMoblink(getActivity(), R.layout.custom_spinner_item, serversList);
        spinnerZong.setAdapter(adapterZong);

        adapterWarid = new SpinnerAdapterMoblink(getActivity(), R.layout.custom_spinner_item, serversList);
        spinnerWarid.setAdapter(adapterWarid);

        adapterUfone = new SpinnerAdapterMoblink(getActivity(), R.layout.custom_spinner_item, serversList);
        spinnerUfone.setAdapter(adapterUfone);

        adapterTelenor = new SpinnerAdapterMoblink(getActivity(), R.layout.custom_spinner_item, serversList);
        spinnerTelenor.setAdapter(adapterTelenor);

        adapterSCO = new SpinnerAdapterMoblink(getActivity(), R.layout.custom_spinner_item, serversList);
        spinnerSCO.setAdapter(adapterSCO);

        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        tvCreate = view.findViewById(R.id.tvCreate);
        tvCancel = view.findViewById(R.id.tvCancel);
        rgStatus = view.findViewById(R.id.rgStatus);
        etMask = view.findViewById(R.id.etMask);

        rbRejected = view.findViewById(R.id.rbRejected);
        rbApproved = view.findViewById(R.id.rbApproved);
        rbPending = view.findViewById(R.id.rbPending);
        rbAll = view.findViewById(R.id.rbAll);

        // The labels are listed in the same order that the selection listener below maps to codes:
        // position 0 is the first label and position 5 the last.
        operatorsList = new ArrayList<>();
        operatorsList.add("Mobilink");
        operatorsList.add("Zong (Paktel)");
        operatorsList.add("Warid Telecom (PVT)");
        operatorsList.add("Ufone (Pak Telecom)");
        operatorsList.add("Telenor Pakistan");
        operatorsList.add("SCO");

        spinnerOperators = view.findViewById(R.id.spinnerOperators);
        adapterOperators = new SpinnerAdapter(getActivity(), R.layout.custom_spinner_item, operatorsList);
        spinnerOperators.setAdapter(adapterOperators);

        spinnerOperators.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps positions 0–5, in label order, to lowercase codes and keeps the chosen code
                // in operator. onNothingSelected clears it to an empty string.
                if (i == 0)
                    operator = "jazz";
                else if (i == 1)
                    operator = "zong";
                else if (i == 2)
                    operator = "warid";
                else if (i == 3)
                    operator = "ufone";
                else if (i == 4)
                    operator = "telenor";
                else if (i == 5)
                    operator = "sco";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                operator = "";
            }
        });
    }

    /**
     * Each field holds the server id picked in one operator spinner and stays "0" until that
     * spinner reports a selection. createMask joins them in this declared order.
     */
    private String moblinkID = "0", zongID = "0", waridID = "0", ufoneID = "0", telenoreID = "0", scoID = "0";

    /**
     * Uses views that init looks up, which is why getServers calls this right after init.
     */
    private void clickListeners() {
        ArrayList<String> dlrList = new ArrayList<String>();
        dlrList.add("None");
        dlrList.add("SMS");
        dlrList.add("Email");
        dlrList.add("Both");

        tvCancel.setOnClickListener(view -> dismiss());
        ivBack.setOnClickListener(view -> dismiss());

        // A new progress dialog replaces pd, so the reply handlers in createMask dismiss this one
        // rather than the loading dialog.
        tvCreate.setOnClickListener(view -> {
            pd = createProgressDialog(getActivity(), "Please Wait...");
            createMask();
        });

        spinnerMoblink.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as an index into serversList. This is
                // valid because the adapter was built from the same list.
                moblinkID = serversList.get(position).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerZong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                zongID = serversList.get(position).getServerId().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerWarid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                waridID = serversList.get(position).getServerId().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerUfone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ufoneID = serversList.get(position).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTelenor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                telenoreID = serversList.get(position).getServerId().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSCO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                scoID = serversList.get(position).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Maps the checked radio button to Status; e.g. checking the pending button sets
        // "pending". Status stays "all" until a button is checked.
        rgStatus.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == rbAll.getId()) {
                Status = "all";
            } else if (i == rbApproved.getId()) {
                Status = "approved";
            }

            if (i == rbPending.getId()) {
                Status = "pending";
            }
            if (i == rbRejected.getId()) {
                Status = "rejected";
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment runs embedded rather than as a dialog, so the
        // window is sized only when a dialog exists. Doing it in onStart, once the window is
        // created, makes it fill the screen and use the slide animation.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Blocking dialog that cannot be cancelled. No closes it and this fragment; Yes logs the user
     * out and opens Login.
     */
    public void sessionExpiredDialogBox(Context mContext, TinyDB tinyDB) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);
        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(view -> {
            dialog.dismiss();
            UpdateTrafficFilters.this.dismiss();
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: a tap within 1000 ms of the last accepted one is ignored. For example,
                // taps at 5000 ms and 5400 ms open Login only once.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Marks the session as logged out. The saved UserData is removed, unless
                // fingerprint login is enabled, in which case it is kept.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled))
                    tinyDB.remove("UserData");
                Intent intent = new Intent(mContext, Login.class);
                // If Login is already in the task, CLEAR_TOP closes the activities above it
                // instead of adding a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                UpdateTrafficFilters.this.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows each message string as one row of a RecyclerView. The dialog cannot be cancelled, so
     * only OK closes it.
     */
    public void errorsDialog(ArrayList<String> list, Context mContext) {
        Dialog dialog = new Dialog(mContext);

        dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = dialog.findViewById(R.id.btnOk);

        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext);

        AdapterErrors adapterErrors = new AdapterErrors(list, mContext);
        rvErrors.setLayoutManager(manager);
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
     * Shows the dialog first, then styles it. The progress dialog builds its own content when
     * first shown, so setting the custom layout afterwards means that layout replaces the built-in
     * content rather than being overwritten. A BadTokenException from show, thrown when the
     * context's window cannot host a dialog, is swallowed and setup continues. The transparent
     * background leaves only the custom layout visible.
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
        CustomTextView textView = dialog.findViewById(R.id.text);
        textView.setText(message);
        return dialog;
    }

    /**
     * Hides the soft keyboard attached to the window that holds view. Flags of 0 mean no special
     * hide conditions.
     */
    public static void hideKeyboard(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Same check as the adapter's isValidEmail: null or empty input gives false; otherwise the
     * whole text must match the platform email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !(TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Status is sent as "all" when the user checks no radio button.
     */
    private String Status = "all";
    private String operator = "Mobilink";

    /**
     * Sends the update for the current item. The six server ids are joined with ", " in fixed slot
     * order (ids 3, 0, 0, 5, 0, 0 give "3, 0, 0, 5, 0, 0"), followed by Status and an empty last
     * argument. Every reply branch below dismisses pd.
     */
    public void createMask() {
        String cmdString = moblinkID + ", " + zongID + ", " + waridID + ", " + ufoneID + ", " + telenoreID + ", " + scoID;

        RetrofitClass.getInstance().getWebRequestsInstance().
                updateTrafficFilter(loginResponse.getUser().getApiSessionId(),
                        item.from,
                        Status,
                        cmdString,
                        "")
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            // Status 1 means success. The first message is shown, the stored login
                            // data is refreshed, and the host's list is reloaded by calling its
                            // onResume. The host must be a TrafficFiltersListing for that cast to
                            // succeed.
                            if (response.body().getStatus() == 1) {
                                Toast.makeText(getActivity(), "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                                BaseActivity.UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);
                                ((TrafficFiltersListing) getActivity()).onResume();
                                pd.dismiss();
                                dismiss();
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), getActivity());
                                pd.dismiss();
                            } else {
                                // Any other status only shows a toast and leaves the dialog open.
                                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        } else {
                            // A non-2xx reply is reported the same way, and the form stays open.
                            Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                        Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();
                    }
                });

    }

    /**
     * Loads the servers that the six spinners offer. Only a reply with status 1 reveals llMain and
     * builds the form. Every other outcome closes the progress dialog but leaves the form hidden
     * and unwired.
     */
    public void getServers(final ProgressDialog progressDialog, View view) {
        RetrofitClass.getInstance().getWebRequestsInstance().
                getMasksListFromServer(
                        loginResponse.getUser().getApiSessionId()).
                enqueue(new Callback<CreateMaskModel>() {
                    @Override
                    public void onResponse(@NonNull Call<CreateMaskModel> call, @NonNull Response<CreateMaskModel> response) {
                        // The reply can arrive after the fragment has left its activity. Returning
                        // early avoids showing toasts or dialogs with no context.
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                progressDialog.dismiss();
                                view.findViewById(R.id.llMain).setVisibility(View.VISIBLE);
                                // serversList must be set before init runs, because init builds
                                // every spinner adapter from it.
                                serversList = response.body().getServers();
                                init(view);
                                clickListeners();
                            } else if (response.body().getStatus() < 0) {
                                errorsDialog(response.body().getMessage(), getActivity());
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateMaskModel> call, Throwable t) {
                        // The same detached-fragment guard applies when the request fails.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        t.printStackTrace();
                    }
                });
    }

}
