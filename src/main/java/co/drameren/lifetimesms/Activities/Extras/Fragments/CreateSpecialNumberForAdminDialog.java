/*
 * Full-screen dialog fragment in which an admin assigns special numbers to a user. On view
 * creation it shows a loading dialog and fetches the server list. Only when that call returns
 * status 1 does it reveal the main layout, build the operator and server spinners and attach the
 * listeners, so init and clickListeners both depend on serversList already being filled. The
 * spinners keep serverId and operator current, and Create checks the inputs before posting them
 * all as multipart text parts. Outcomes show as toasts or an errors dialog, and a separate helper
 * offers a session-expired dialog that logs the user out.
 */
package co.drameren.lifetimesms.Activities.Extras.Fragments;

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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Extras.SpecialNumbersListing;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Adapters.SpinnerAdapterMoblink;
import co.drameren.lifetimesms.Activities.Management.SearchUsers;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.SpinnerAdapter;
import co.drameren.lifetimesms.Models.Account;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateSpecialNumberForAdminDialog extends DialogFragment {


    private TinyDB tinyDB;
    private LoginResponse loginResponse;
    public static final String TAG = "CreateMaskDialog";

    private View view;
    private ArrayList<Server> serversList;

    private CustomTextView tvCreate, tvCancel;
    /**
     * Static, and createMask calls getId on it, so it must be non-null by the time Create passes
     * validation; validation itself only checks that etUser has text.
     */
    public static Account account;
    private CustomEditText etNumbers, etMessage;
    private CustomEditText etRate;
    /**
     * Static view reference; clicking it opens the user search screen, and Create checks it is not
     * blank.
     */
    public static CustomTextView etUser;
    private ArrayList<String> operatorsList;

    private SpinnerAdapter adapterOperators;
    private SpinnerAdapterMoblink adaptersServers;
    private AppCompatSpinner spinnerOperators, spinnerServers;
    private ImageView ivBack;
    private ProgressDialog pd;
    /**
     * Timestamp from SystemClock.elapsedRealtime of the last accepted Yes tap in the
     * session-expired dialog, used to drop repeat taps.
     */
    public long mLastClickTime = 0;
    /**
     * The defaults hold only until the spinner listeners first run. After that serverId holds the
     * chosen server's id and operator holds a lowercase code, not the display name.
     */
    private String serverId = "0", operator = "Mobilink";

    /**
     * Creates the fragment, shows it through the given manager under TAG and returns the instance.
     */
    public static CreateSpecialNumberForAdminDialog display(FragmentManager fragmentManager) {
        CreateSpecialNumberForAdminDialog exampleDialog = new CreateSpecialNumberForAdminDialog();
        exampleDialog.show(fragmentManager, TAG);
        return exampleDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.create_special_number_for_admin, container, false);
        tinyDB = new TinyDB(getActivity());
        // getServers runs right after this and needs this parsed user's API session id.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        // This loading dialog is the current pd and is dismissed inside getServers' callback.
        pd = CreateSpecialNumberForAdminDialog.createProgressDialog(getActivity(), "Updating Masks. Please wait...");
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

    /**
     * Binds views and creates the spinner adapters. It must run after serversList is assigned,
     * because the server adapter is built from it.
     */
    private void init(View view) {
        etUser = view.findViewById(R.id.etUser);
        etRate = view.findViewById(R.id.etRate);
        etNumbers = view.findViewById(R.id.etNumbers);
        etMessage = view.findViewById(R.id.etMessage);
        ivBack = view.findViewById(R.id.ivBack);

        tinyDB = new TinyDB(getActivity());
        operatorsList = new ArrayList<>();
        // The order here must match the index-to-code mapping in the operator spinner listener.
        operatorsList.add("Mobilink");
        operatorsList.add("Zong (Paktel)");
        operatorsList.add("Warid Telecom (PVT)");
        operatorsList.add("Ufone (Pak Telecom)");
        operatorsList.add("Telenor Pakistan");
        operatorsList.add("SCO");


        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");

        spinnerOperators = view.findViewById(R.id.spinnerOperators);
        spinnerServers = view.findViewById(R.id.spinnerServers);
        adapterOperators = new SpinnerAdapter(getActivity(), R.layout.custom_spinner_item, operatorsList);
        spinnerOperators.setAdapter(adapterOperators);
        adaptersServers = new SpinnerAdapterMoblink(getActivity(), R.layout.custom_spinner_item, serversList);
        spinnerServers.setAdapter(adaptersServers);

        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);

        tvCreate = view.findViewById(R.id.tvCreate);
        tvCancel = view.findViewById(R.id.tvCancel);
    }

    private void clickListeners() {
        // The user field is not typed into; it launches SearchUsers with the fromSpecialNumbers
        // flag.
        etUser.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SearchUsers.class);
            intent.putExtra("fromSpecialNumbers", true);
            startActivity(intent);
        });
        tvCancel.setOnClickListener(view -> {
            dismiss();
        });
        ivBack.setOnClickListener(view -> {
            dismiss();
        });
        // Checks run in order and the first failure shows its toast and returns, so only one
        // message appears per tap. serverId or operator is empty only after an onNothingSelected
        // callback.
        tvCreate.setOnClickListener(view -> {
            if (etNumbers.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Can't proceed without numbers!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etUser.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Can't proceed without user!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (serverId.isEmpty()) {
                Toast.makeText(getActivity(), "Can't proceed without server selection!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etRate.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Can't proceed without Rate!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (operator.isEmpty()) {
                Toast.makeText(getActivity(), "Can't proceed without operator!", Toast.LENGTH_SHORT).show();
                return;
            }
            // pd is replaced here; the loading dialog it held was already dismissed once the
            // server list arrived, so createMask's callbacks and onDestroyView now act on this
            // one.
            pd = CreateSpecialNumberForAdminDialog.createProgressDialog(getActivity(), "Please Wait...");
            createMask();

        });

        spinnerServers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter was built from the same serversList, so position i names the same
                // server shown.
                serverId = serversList.get(i).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                serverId = "";
            }
        });

        spinnerOperators.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The mapping is by position, for example selecting "Ufone (Pak Telecom)" at index
                // 3 sends "ufone". An index above 5 leaves operator unchanged.
                if (i == 0) {
                    operator = "jazz";
                } else if (i == 1) {
                    operator = "zong";
                } else if (i == 2) {
                    operator = "warid";
                } else if (i == 3) {
                    operator = "ufone";
                } else if (i == 4) {
                    operator = "telenor";
                } else if (i == 5) {
                    operator = "sco";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                operator = "";
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null when the fragment is not shown as a dialog. The window exists
        // after super.onStart, so the full-screen layout and slide animation are applied here.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Builds a non-cancelable prompt. No closes both this prompt and the fragment, and Yes logs
     * out and opens the login screen.
     */
    public void sessionExpiredDialogBox( Context context, TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);

        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(view -> {
            dialog.dismiss();
            dismiss();
        });

        btnYes.setOnClickListener(view -> {
            // Taps less than 1000 ms apart are ignored: with an accepted tap at 5000 ms, a tap at
            // 5600 ms returns early, while one at 6100 ms proceeds.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            tinyDB.putBoolean("LoggedIn", false);

            // The stored UserData is kept when fingerprint login is enabled, so only the LoggedIn
            // flag is cleared in that case.
            if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                tinyDB.remove("UserData");
            }
            Intent intent = new Intent(context, Login.class);
            // CLEAR_TOP brings an existing Login instance forward and finishes activities above it
            // rather than stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            dialog.dismiss();
            dismiss();
        });
        dialog.show();
    }

    /**
     * Shows each server message string as a row of a RecyclerView in a non-cancelable dialog that
     * only the OK button closes.
     */
    public void errorsDialog(ArrayList<String> errors, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(errors, context);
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
     * Shows the dialog first and then sets its content, so the custom layout with the message text
     * replaces the default progress view. If showing fails with BadTokenException, the returned
     * dialog is configured but not visible, and callers still dismiss it on each response path.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // window not attached; the dialog is still configured below
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView text = dialog.findViewById(R.id.text);
        text.setText(message);
        return dialog;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view, with no extra flags.
     */
    public static void hideKeyboard(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Empty or null input returns false before the platform email pattern is tried; otherwise the
     * whole text must match that pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Wraps each field as a text part with the multipart/form-data type, trimming the typed
     * values. serverId and operator are sent exactly as the spinner listeners last set them, and
     * account must already be set.
     */
    public void createMask() {
        RequestBody api_session_id = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody msisdn = RequestBody.create(MediaType.parse("multipart/form-data"), etNumbers.getText().toString().trim());
        RequestBody message = RequestBody.create(MediaType.parse("multipart/form-data"), etMessage.getText().toString().trim());
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), account.getId().toString());
        RequestBody serverIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), serverId);
        RequestBody operatorBody = RequestBody.create(MediaType.parse("multipart/form-data"), operator);
        RequestBody rate = RequestBody.create(MediaType.parse("multipart/form-data"), etRate.getText().toString().trim());

        RetrofitClass
                .getInstance()
                .getWebRequestsInstance()
                .createSpecialNumber(api_session_id, msisdn, userId, operatorBody, serverIdBody, rate, message)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            // Status 1 shows the first server message, calls onResume on the host
                            // to refresh its list and closes both dialogs. This cast requires the
                            // host activity to be SpecialNumbersListing.
                            if (response.body().getStatus() == 1) {
                                Toast.makeText(getActivity(), "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                                ((SpecialNumbersListing) getActivity()).onResume();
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
     * Loads the servers for the current session. The passed view is the freshly inflated layout,
     * whose main section stays hidden until status 1 arrives.
     */
    public void getServers(ProgressDialog progressDialog, View view) {
        RetrofitClass
                .getInstance()
                .getWebRequestsInstance()
                .getMasksListFromServer(loginResponse.getUser().getApiSessionId())
                .enqueue(new Callback<CreateMaskModel>() {
                    @Override
                    public void onResponse(Call<CreateMaskModel> call, Response<CreateMaskModel> response) {
                        // If the fragment is no longer attached, the callback stops here without
                        // touching the views; onDestroyView has already dismissed pd.
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                progressDialog.dismiss();
                                view.findViewById(R.id.llMain).setVisibility(View.VISIBLE);
                                // Assigned before init, which builds the server adapter from this
                                // list.
                                serversList = response.body().getServers();
                                init(view);
                                clickListeners();
                            } else if (response.body().getStatus() < 0) {
                                // On a negative status the form stays hidden and the errors dialog
                                // shows each server message.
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
                        // Returns early when detached so the toast is not shown without an
                        // activity.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        t.printStackTrace();
                    }
                });
    }
}
