/*
 * Shows a full-screen dialog for editing one special-number record and sends the edit to the
 * server. display() keeps the record in a static field and as JSON in the arguments. onCreateView
 * reads the stored login, shows a progress dialog and asks for the server list. Only when that
 * reply has status 1 are the fields filled from the record (init) and the listeners wired
 * (clickListeners), in that order, since the listeners use views that init looks up. The update
 * button checks the inputs and calls createMask, which posts the fields with the session id and
 * closes the dialog on success.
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
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateSpecialNumberForAdminDialog extends DialogFragment {

    /**
     * Progress dialog shown in the host's window. It is replaced by a new one when the update
     * starts, and createMask's callbacks dismiss whichever one is current.
     */
    private ProgressDialog pd;
    private TinyDB tinyDB;
    public static Account account;
    private ArrayList<String> operatorsList;
    private SpinnerAdapter adapterOperators;
    private AppCompatSpinner spinnerOperators;
    private AppCompatSpinner spinnerServers;
    private ArrayList<Server> serversList;
    private SpinnerAdapterMoblink adaptersServers;
    /**
     * Parsed from the JSON stored under "LoginData". Its session id goes with both requests, so it
     * must be set before getServers runs.
     */
    private LoginResponse loginResponse;
    public CustomTextView etUser;
    private CustomEditText etRate;
    private CustomEditText etNumbers;
    private CustomEditText etMessage;
    private CustomTextView tvCancel;
    private CustomTextView tvCreate;
    private ImageView ivBack;
    /**
     * Time of the last accepted tap on the session dialog's Yes button, in elapsedRealtime
     * milliseconds.
     */
    public long mLastClickTime = 0;
    private View v;
    /**
     * Record being edited. It is static so that display() can hand it over before the fragment
     * exists, and every instance sees the latest one passed in.
     */
    private static co.drameren.lifetimesms.Activities.Extras.Models.Number number;
    /**
     * Server id sent with the update. It follows the server spinner's selection and is emptied
     * when nothing is selected, which blocks the update.
     */
    private String serverId="0";
    /**
     * Initial values only. The spinners report their selection once laid out, and that replaces
     * these with the record's operator code and server id (else the first ones).
     */
    private String operator="Mobilink";


    /**
     * Creates the dialog, stores the record both statically and as JSON under "number", and shows
     * it under TAG. Only the arguments copy survives recreation of the fragment.
     */
    public static UpdateSpecialNumberForAdminDialog display(FragmentManager fragmentManager, co.drameren.lifetimesms.Activities.Extras.Models.Number number1) {
        UpdateSpecialNumberForAdminDialog exampleDialog = new UpdateSpecialNumberForAdminDialog();
        number=number1;
        Bundle arguments = new Bundle();
        arguments.putString("number", new Gson().toJson(number1));
        exampleDialog.setArguments(arguments);
        exampleDialog.show(fragmentManager, TAG);
        return exampleDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the record comes back from the
            // arguments.
            number = new Gson().fromJson(requireArguments().getString("number"), co.drameren.lifetimesms.Activities.Extras.Models.Number.class);
        }
        // setStyle has to run before the dialog is created, which is why it is called here in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    public static final String TAG = "CreateMaskDialog";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        v = inflater.inflate(R.layout.create_special_number_for_admin, container, false);

        // The login must be parsed here because getServers reads its session id right away.
        tinyDB=new TinyDB(getActivity());
        Gson gson = new Gson();
        String json = tinyDB.getString("LoginData");
        loginResponse = gson.fromJson(json, LoginResponse.class);

        pd=createProgressDialog(getActivity(),"Updating Masks. Please wait...");
        // The form is not filled until the server list arrives; getServers calls init and
        // clickListeners on success.
        getServers(pd,v);

        return v;
    }

    @Override
    public void onDestroyView() {
        // The progress shows in the screen's window, which goes with the screen (e.g. on rotation).
        // The dialog that the system shows in its place loads again.
        pd.dismiss();
        super.onDestroyView();
    }

    /**
     * Fills the form from the record. serversList must already be set, since the server adapter
     * and the selection loop read it.
     */
    private void init(View view) {
        etUser=view.findViewById(R.id.etUser);
        etRate=view.findViewById(R.id.etRate);
        etNumbers=view.findViewById(R.id.etNumbers);
        etMessage=view.findViewById(R.id.etMessage);
        ivBack=view.findViewById(R.id.ivBack);

        tinyDB=new TinyDB(getActivity());

        operatorsList = new ArrayList<>();
        operatorsList.add("Mobilink");
        operatorsList.add("Zong (Paktel)");
        operatorsList.add("Warid Telecom (PVT)");
        operatorsList.add("Ufone (Pak Telecom)");
        operatorsList.add("Telenor Pakistan");
        operatorsList.add("SCO");

        Typeface font=Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");

        spinnerOperators = (AppCompatSpinner) view.findViewById(R.id.spinnerOperators);
        spinnerServers = (AppCompatSpinner) view.findViewById(R.id.spinnerServers);

        adapterOperators = new SpinnerAdapter(getActivity(), R.layout.custom_spinner_item, operatorsList);
        spinnerOperators.setAdapter(adapterOperators);
        // The record's operator is selected: its code's place in the order that the listener maps.
        spinnerOperators.setSelection(Math.max(0, Arrays.asList("jazz", "zong", "warid", "ufone", "telenor", "sco").indexOf(number.getOperator())));

        adaptersServers = new SpinnerAdapterMoblink(getActivity(), R.layout.custom_spinner_item, serversList);
        spinnerServers.setAdapter(adaptersServers);
        // The record's server is selected, so that an edit of the other fields keeps it.
        for (int i = 0; i < serversList.size(); i++) {
            if (serversList.get(i).getServerName().equals(number.getServer())) {
                spinnerServers.setSelection(i);
            }
        }

        Gson gson = new Gson();
        String json = tinyDB.getString("LoginData");
        loginResponse = gson.fromJson(json, LoginResponse.class);

        tvCreate=view.findViewById(R.id.tvCreate);
        tvCancel=view.findViewById(R.id.tvCancel);

        etNumbers.setText(number.getTo().toString());
        // etUser is a text view: the name is only shown here and checked for being non-empty,
        // while createMask sends the record's user id.
        etUser.setText(number.getUsername());
        etRate.setText(number.getRate());
        etMessage.setText(number.getComment());
    }

    /**
     * Wires the buttons and spinners. It must run after init, which looks up every view used here.
     */
    private void clickListeners() {

        tvCancel.setOnClickListener(view -> {
            dismiss();
        });

        ivBack.setOnClickListener(view -> {
            dismiss();
        });

        // The checks run in order, and the first empty value stops the update with its own toast.
        // Numbers, user and rate are trimmed, so spaces alone count as empty.
        tvCreate.setOnClickListener(view -> {
            if (etNumbers.getText().toString().trim().isEmpty()){
                Toast.makeText(getActivity(), "Can't proceed without numbers!", Toast.LENGTH_SHORT).show();
            }
            else if (etUser.getText().toString().trim().isEmpty()){
                Toast.makeText(getActivity(), "Can't proceed without user!", Toast.LENGTH_SHORT).show();
            }
            else if (serverId.isEmpty()){
                Toast.makeText(getActivity(), "Can't proceed without server selection!", Toast.LENGTH_SHORT).show();
            }
            else if (etRate.getText().toString().trim().isEmpty()){
                Toast.makeText(getActivity(), "Can't proceed without Rate!", Toast.LENGTH_SHORT).show();
            }
            else if (operator.isEmpty()){
                Toast.makeText(getActivity(), "Can't proceed without operator!", Toast.LENGTH_SHORT).show();
            }
            else {
                pd=createProgressDialog(getActivity(),"Please Wait...");
                createMask();
            }
        });

        // Position i indexes serversList directly, so the adapter must keep that list's order.
        spinnerServers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                serverId=serversList.get(i).getServerId().toString();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                serverId="";            }
        });

        // Maps each position to the code at the same place in init's list, so a record's stored
        // code is sent back unchanged unless another is picked. A position past 5 leaves the
        // previous value.
        spinnerOperators.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                if (i==0){
                    operator="jazz";
                }else if (i==1){
                    operator="zong";
                }else if (i==2){
                    operator="warid";
                }else if (i==3){
                    operator="ufone";
                }else if (i==4){
                    operator="telenor";
                }else if (i==5){
                    operator="sco";
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                operator="";            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the window is only
        // resized when one exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(
                    R.style.AppTheme_Slide);
        }
    }

    /**
     * Asks whether to log in again. Because setCancelable(false) is set, the two buttons are the
     * only way out, and both of them also close this dialog fragment.
     */
    public void sessionExpiredDialogBox(final Context context, TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);

        CustomButton btnYes = (CustomButton) dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = (CustomButton) dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(view -> {
            dialog.dismiss();
            dismiss();
        });

        btnYes.setOnClickListener(view -> {

            // A tap within 1000 ms of the last accepted one is ignored. For example, a second tap
            // 400 ms later does nothing, so Login is not started twice.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            tinyDB.putBoolean("LoggedIn",false);
            // Saved user data is removed only when the fingerprint flag is off.
            if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                tinyDB.remove("UserData");
            }

            Intent intent=new Intent(context, Login.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing Login instance in
            // the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            dialog.dismiss();
            dismiss();
        });

        dialog.show();
    }

    /**
     * Lists each server message in a RecyclerView. The dialog is not cancelable, so only OK closes
     * it.
     */
    public void errorsDialog(ArrayList<String> messages, Context context){
        Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk=(CustomButton) dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors=(RecyclerView) dialog.findViewById(R.id.rvErrors);

        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        AdapterErrors adapter = new AdapterErrors(messages, context);
        rvErrors.setLayoutManager(layoutManager);
        rvErrors.setAdapter(adapter);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds and shows the custom progress dialog. show() comes first because the dialog's own
     * setup runs on show and would replace a layout set earlier. A BadTokenException, thrown when
     * the context's window is gone, is caught so that the layout and message are still set.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String message){
        ProgressDialog pd = new ProgressDialog(mContext);
        try {
            pd.show();
        } catch (WindowManager.BadTokenException e) {

        }
        pd.setCancelable(false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.progress_dialog_new);
        CustomTextView tvMessage=(CustomTextView)pd.findViewById(R.id.text);
        tvMessage.setText(message);
        return pd;
    }

    /**
     * Hides the soft keyboard for the window that holds view; view must be attached to give a
     * usable window token.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Sends the edit as multipart text parts. userId and numberId come from the record, while
     * numbers, message and rate are read from the fields and trimmed. serverId and operator hold
     * the last spinner selections.
     */
    public void createMask(){
        RequestBody sessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody numbers = RequestBody.create(MediaType.parse("multipart/form-data"), etNumbers.getText().toString().trim());
        RequestBody message = RequestBody.create(MediaType.parse("multipart/form-data"), etMessage.getText().toString().trim());

        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), number.getUserId().toString());
        RequestBody serverId1 = RequestBody.create(MediaType.parse("multipart/form-data"), serverId);
        RequestBody operator1 = RequestBody.create(MediaType.parse("multipart/form-data"), operator);
        RequestBody rate = RequestBody.create(MediaType.parse("multipart/form-data"), etRate.getText().toString().trim());
        RequestBody numberId = RequestBody.create(MediaType.parse("multipart/form-data"), number.getId().toString());

        RetrofitClass.getInstance().getWebRequestsInstance().updateSpecialNumber(sessionId,numberId, numbers, userId,operator1,serverId1,rate,message).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if(response.isSuccessful()){
                    // Status 1 means the update succeeded. A negative status carries a list of
                    // error messages. Other statuses only close the progress dialog.
                    if (response.body().getStatus()==1){
                        // Shows the first server message, then calls the host's onResume through a
                        // cast to SpecialNumbersListing, so the host must be that activity.
                        Toast.makeText(getActivity(), ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        SpecialNumbersListing mainActivity = ((SpecialNumbersListing)getActivity());
                        mainActivity.onResume();
                        pd.dismiss();
                        dismiss();
                    } else if (response.body().getStatus()<0){
                        errorsDialog(response.body().getMessage(), getActivity());
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                }else {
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
     * Loads the server list with the session id. Here pd is the parameter, the dialog made in
     * onCreateView. llMain is made visible and the form filled only on status 1; every other
     * outcome just closes the progress.
     */
    public void getServers(ProgressDialog pd, View view){
        RetrofitClass.getInstance().getWebRequestsInstance().getMasksListFromServer(loginResponse.getUser().getApiSessionId()).enqueue(new Callback<CreateMaskModel>() {
            @Override
            public void onResponse(Call<CreateMaskModel> call, Response<CreateMaskModel> response) {
                // The reply can arrive after the fragment has left its activity. In that case
                // there is no form to fill, so the callback returns.
                if (getActivity() == null) return;
                if(response.isSuccessful()){
                    if (response.body().getStatus()==1){
                        pd.dismiss();
                        view.findViewById(R.id.llMain).setVisibility(View.VISIBLE);
                        serversList=response.body().getServers();
                        init(view);
                        clickListeners();
                    }else if (response.body().getStatus() <0){
                        errorsDialog(response.body().getMessage(), getActivity());
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                }else {
                    Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }
            @Override
            public void onFailure(Call<CreateMaskModel> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

}
