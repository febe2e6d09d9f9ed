/*
 * Builds a full-screen dialog that creates a mask and uploads it as a multipart request. The
 * request carries a name, a required letter-head image, up to five related images and, for admin
 * users, the mask type, a signature, several on/off flags, an assigned user and a server id and
 * rate per network. onCreateView reads the stored login JSON, shows a progress dialog and calls
 * getServers. Only after that call returns status 1 do init and clickListeners run, so no view
 * field or listener exists before the server list arrives. The listeners keep plain string fields
 * ("0"/"1" flags, server ids, notification state) current, and the create button checks the inputs
 * and calls createMask, which picks the admin or user endpoint from the stored admin flag. Images
 * are chosen through a permission check, ImagePicker and onActivityResult, where the
 * letterHeadSelection field decides whether a result becomes the letter head or joins the related
 * images.
 */
package co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Adapters.SpinnerAdapterMoblink;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.MaskManagement;
import co.drameren.lifetimesms.Activities.Management.SearchUsers;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.AdapterSelectImages;
import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.Account;
import co.drameren.lifetimesms.Models.CreateMaskModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.SelectImagesModel;
import co.drameren.lifetimesms.Models.Server;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.bumptech.glide.Glide;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Nearly every view and adapter field below stays null until getServers succeeds and calls init,
 * so code that touches them before then fails.
 */
public class CreateMaskDialog extends DialogFragment {
    /**
     * Used as the fragment tag when display() shows the dialog.
     */
    public static final String TAG = "CreateMaskDialog";
    private View view;
    /**
     * Parsed from the "LoginData" JSON string in TinyDB, both in onCreateView and again in init;
     * it supplies the session id for every request and the isAdmin value that shapes the form and
     * picks the endpoint.
     */
    private LoginResponse loginResponse;

    //Progress dialog
    private ProgressDialog pd;

    private RelativeLayout rlProgress;
    private ImageView ivBack;
    private LinearLayout llMainView;


    /**
     * The six per-network spinners each get their own adapter but all read the same serversList,
     * so a given position means the same server in every spinner.
     */
    private AppCompatSpinner spinnerMoblink;
    private SpinnerAdapterMoblink adapterMoblink;



    private AppCompatSpinner spinnerZong;
    private SpinnerAdapterMoblink adapterZong;

    private AppCompatSpinner spinnerWarid;
    private SpinnerAdapterMoblink adapterWarid;

    private AppCompatSpinner spinnerUfone;
    private SpinnerAdapterMoblink adapterUfone;

    private AppCompatSpinner spinnerTelenor;
    private SpinnerAdapterMoblink adapterTelenor;

    private AppCompatSpinner spinnerSCO;
    private SpinnerAdapterMoblink adapterSCO;

    private NotificationsSpinnerAdapter notificationsSpinnerAdapter;

    private AppCompatSpinner spinnerNotifications;

    private SwitchCompat switchApprove;

    private SwitchCompat switchAssignUser;

    private SwitchCompat switchDefaultMask;

    private SwitchCompat switchDefaultServer;

    private SwitchCompat switchUfoneChangeAtNight;

    private LinearLayout llMoblink;

    private LinearLayout llZong;

    private LinearLayout llWarid;

    private LinearLayout llUfone;

    private LinearLayout llTelenore;

    private LinearLayout llSCO;

    private LinearLayout llUser;



    /**
     * Static, so code outside this instance can reach the chosen-user field; init rebinds it to
     * the current view each time the server list loads.
     */
    public static CustomTextView etUser;

    //Permissions
    String readPermission= Manifest.permission.READ_EXTERNAL_STORAGE;
    String writePermission= Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Sent with every permission request and checked in onRequestPermissionsResult to recognise
     * the replies.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Static so that code outside this instance can set it; onCreateView resets it to null and
     * createMask reads it when building the admin request.
     */
    public static Account selectedUSer;
    private RecyclerView rvSelectImages;

    private LinearLayoutManager manager;

    /**
     * Related images picked so far, in pick order; the picker limit is computed from its size so
     * the list can reach five entries in total.
     */
    private ArrayList<SelectImagesModel> imagesList;

    private AdapterSelectImages adapterSelectImages;

    private ImageView ivSelectImages;

    private TinyDB tinyDB;

    private CustomTextView tvCreate;
    private CustomTextView tvCancel;

    /**
     * Null until getServers stores the response's server list; the spinner adapters and their
     * listeners both index into it by position.
     */
    private ArrayList<Server> serversList;

    private Uri fileUri;
    /**
     * An empty string means no letter head is chosen, and the create button refuses to proceed in
     * that state.
     */
    private String filePath = "";

    private ImageView ivRemoveLetterHead;

    private CustomTextView tvSelectLetterHead;

    private LinearLayout llSelectLetterHead;

    private CustomTextView tvSelectRelatedDocuments;

    private ImageView ivLetterHead;

    private LinearLayout llRelatedDocuments;

    private RelativeLayout rlSelectedLetterheadView;

    private CustomEditText etMask;
    private CustomEditText etSignature;
    private CustomEditText etMoblink;
    private CustomEditText etZong;
    private CustomEditText etWarid;
    private CustomEditText etUfone;
    private CustomEditText etTelenor;
    private CustomEditText etSco;

    /**
     * Creates the dialog and shows it at once under TAG; the returned instance already has a
     * pending show, so callers need not call show again.
     */
    public static CreateMaskDialog display(FragmentManager fragmentManager) {
        CreateMaskDialog createMaskDialog = new CreateMaskDialog();
        createMaskDialog.show(fragmentManager, TAG);
        return createMaskDialog;
    }

    /**
     * Server ids per network start as "0" and change only when a spinner reports a selection;
     * createMask sends them for admins even when the default-server switch hides the spinners.
     */
    private String moblinkID = "0";
    private String zongID = "0";
    private String waridID = "0";
    private String ufoneID = "0";
    private String telenoreID = "0";
    private String scoID = "0";

    /**
     * Rates start as "0.0" and createMask replaces one only with non-empty trimmed text, so a rate
     * taken on one attempt is kept if the field is cleared before a later attempt.
     */
    private String moblinkRate = "0.0";
    private String zongRate = "0.0";
    private String waridRate = "0.0";
    private String ufoneRate = "0.0";
    private String telenoreRate = "0.0";
    private String scoRate = "0.0";

    /**
     * These flags change only in the switch listeners, which fire on a change, so until a switch
     * is toggled the value sent is this default rather than the switch's drawn state.
     */
    private String approve = "1";

    private String defaultMask = "0";

    private String defaultServer = "0";

    private String ufoneChangesAtNight = "1";

    private String assignUsers = "0";

    // "1" for branded, "3" for short code
    private String mask_type = "3";

    private HorizontalScrollView nsvSelectedRelatedImagesView;

    /**
     * Empty means "None" was picked; otherwise it holds the chosen label, such as "SMS", and goes
     * out unchanged as the push notification state.
     */
    private String selectedNotificationState = "";

    private RadioGroup rgMaskType;

    private CustomTextView tvMaskType;

    private View dividerSignature;

    private View dividerMaskType;

    private LinearLayout llSignature;

    private RadioButton rbBranded;

    private RadioButton rbShortCode;

    private  View dividerUser;

    private  View dividerServers;

    /**
     * The style must be set here, before the dialog and its view are created, for the full-screen
     * theme to apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The form is inflated but stays inert here; init and the listeners are attached later,
        // when the server list arrives.
        view = inflater.inflate(R.layout.create_mask_dialog, container, false);
        tinyDB = new TinyDB(getActivity());
        String LoginDataJson = tinyDB.getString("LoginData");
        Gson gson = new Gson();
        loginResponse = gson.fromJson(LoginDataJson, LoginResponse.class);
        // Shown straight away so the user waits while the server list loads; getServers dismisses
        // it on every outcome.
        pd = createProgressDialog(getActivity(), "Updating Masks. Please wait...");
        // Clears a user chosen in an earlier opening of the dialog, since the static field
        // outlives each instance.
        selectedUSer = null;
        // The inflated view is passed along so the success path can reveal the main layout once
        // data is ready.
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
     * Binds every view and builds the six server adapters over serversList, so it must run only
     * after serversList is set; it then shows or hides the admin-only sections from the stored
     * isAdmin value.
     */
    private void init(View mRoot) {
        ivBack = mRoot.findViewById(R.id.ivBack);

        llMainView = mRoot.findViewById(R.id.llMainView);

        rlProgress = mRoot.findViewById(R.id.rlProgress);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");

        spinnerMoblink = (AppCompatSpinner) mRoot.findViewById(R.id.spinnerMoblink);
        spinnerZong = (AppCompatSpinner) mRoot.findViewById(R.id.spinnerZong);
        spinnerWarid = (AppCompatSpinner) mRoot.findViewById(R.id.spinnerWarid);
        spinnerUfone = (AppCompatSpinner) mRoot.findViewById(R.id.spinnerUfone);
        spinnerTelenor = (AppCompatSpinner) mRoot.findViewById(R.id.spinnerTelenor);
        spinnerSCO = (AppCompatSpinner) mRoot.findViewById(R.id.spinnerSCO);

        // Each adapter is built over the same list reference and the same row layout.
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

        String LoginDataJson = tinyDB.getString("LoginData");
        Gson gson = new Gson();
        loginResponse = gson.fromJson(LoginDataJson, LoginResponse.class);

        // A horizontal layout puts the related-image previews side by side in one scrolling row.
        manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        imagesList = new ArrayList<>();

        ivSelectImages = (ImageView) mRoot.findViewById(R.id.ivSelectImages);

        adapterSelectImages = new AdapterSelectImages(imagesList, getActivity(), ivSelectImages);

        rvSelectImages = mRoot.findViewById(R.id.rvImages);

        rvSelectImages.setLayoutManager(manager);

        rvSelectImages.setAdapter(adapterSelectImages);

        tvCreate = mRoot.findViewById(R.id.tvCreate);

        tvCancel = mRoot.findViewById(R.id.tvCancel);

        rlSelectedLetterheadView = mRoot.findViewById(R.id.rlSelectedLetterheadView);

        nsvSelectedRelatedImagesView = mRoot.findViewById(R.id.nsvSelectedRelatedImagesView);

        switchApprove = mRoot.findViewById(R.id.switchApprove);

        switchDefaultMask = mRoot.findViewById(R.id.switchDefaultMask);

        switchDefaultServer = mRoot.findViewById(R.id.switchDefaultServer);

        switchUfoneChangeAtNight = mRoot.findViewById(R.id.switchUfoneChangeAtNight);

        switchAssignUser = mRoot.findViewById(R.id.switchAssignUser);

        dividerUser = mRoot.findViewById(R.id.dividerUser);

        dividerServers = mRoot.findViewById(R.id.dividerServers);

        llUser = mRoot.findViewById(R.id.llUser);

        llMoblink = mRoot.findViewById(R.id.llMoblink);

        llZong = mRoot.findViewById(R.id.llZong);

        llWarid = mRoot.findViewById(R.id.llWarid);

        llUfone = mRoot.findViewById(R.id.llUfone);

        llTelenore = mRoot.findViewById(R.id.llTelenore);

        llSCO = mRoot.findViewById(R.id.llSCO);

        spinnerNotifications = (AppCompatSpinner) mRoot.findViewById(R.id.spinnerNotifications);

        etUser = mRoot.findViewById(R.id.etUser);

        tvMaskType = mRoot.findViewById(R.id.tvMaskType);
        rgMaskType = mRoot.findViewById(R.id.rgMaskType);
        dividerSignature = mRoot.findViewById(R.id.dividerSignature);
        llSignature = mRoot.findViewById(R.id.llSignature);
        dividerMaskType = mRoot.findViewById(R.id.dividerMaskType);


        // An isAdmin of exactly 1 shows the type, signature, switches, user row and server rows;
        // any other value hides them all, and createMask uses the same test to pick the user
        // endpoint.
        if(loginResponse.getUser().getIsAdmin() == 1){

            tvMaskType.setVisibility(View.VISIBLE);
            dividerMaskType.setVisibility(View.VISIBLE);
            rgMaskType.setVisibility(View.VISIBLE);
            dividerSignature.setVisibility(View.VISIBLE);
            llSignature.setVisibility(View.VISIBLE);

            switchApprove.setVisibility(View.VISIBLE);
            switchDefaultServer.setVisibility(View.VISIBLE);
            switchUfoneChangeAtNight.setVisibility(View.VISIBLE);
            switchAssignUser.setVisibility(View.VISIBLE);
            // The user row follows the switch's checked state at this moment, because the switch
            // listener only reacts to later changes.
            if(switchAssignUser.isChecked()){
                llUser.setVisibility(View.VISIBLE);
                dividerUser.setVisibility(View.VISIBLE);
            }else {
                dividerUser.setVisibility(View.GONE);
                llUser.setVisibility(View.GONE);
            }

            // The server rows start visible for admins whatever the default-server switch shows;
            // only a later toggle of that switch hides them.
            llMoblink.setVisibility(View.VISIBLE);
            llZong.setVisibility(View.VISIBLE);
            llWarid.setVisibility(View.VISIBLE);
            llUfone.setVisibility(View.VISIBLE);
            llTelenore.setVisibility(View.VISIBLE);
            llSCO.setVisibility(View.VISIBLE);
            dividerServers.setVisibility(View.VISIBLE);
        }else {

            tvMaskType.setVisibility(View.GONE);
            dividerMaskType.setVisibility(View.GONE);
            rgMaskType.setVisibility(View.GONE);
            dividerSignature.setVisibility(View.GONE);
            llSignature.setVisibility(View.GONE);

            switchApprove.setVisibility(View.GONE);
            switchDefaultServer.setVisibility(View.GONE);
            switchUfoneChangeAtNight.setVisibility(View.GONE);
            switchAssignUser.setVisibility(View.GONE);
            // In this branch the switch itself is hidden, so the user row appears only if the
            // switch starts out checked.
            if(switchAssignUser.isChecked()){
                llUser.setVisibility(View.VISIBLE);
                dividerUser.setVisibility(View.VISIBLE);
            }else {
                dividerUser.setVisibility(View.GONE);
                llUser.setVisibility(View.GONE);
            }

            llMoblink.setVisibility(View.GONE);
            llZong.setVisibility(View.GONE);
            llWarid.setVisibility(View.GONE);
            llUfone.setVisibility(View.GONE);
            llTelenore.setVisibility(View.GONE);
            llSCO.setVisibility(View.GONE);
            dividerServers.setVisibility(View.GONE);
        }

        ivRemoveLetterHead = mRoot.findViewById(R.id.ivRemoveLetterHead);

        tvSelectLetterHead = mRoot.findViewById(R.id.tvSelectLetterHead);

        llSelectLetterHead = mRoot.findViewById(R.id.llSelectLetterHead);

        ivLetterHead = mRoot.findViewById(R.id.ivLetterHead);

        llRelatedDocuments = mRoot.findViewById(R.id.llRelatedDocuments);

        tvSelectRelatedDocuments = mRoot.findViewById(R.id.tvSelectRelatedDocuments);

        etMask = mRoot.findViewById(R.id.etMask);

        rbShortCode = mRoot.findViewById(R.id.rbShortCode);

        rbBranded = mRoot.findViewById(R.id.rbBranded);

        etSignature = mRoot.findViewById(R.id.etSignature);

        etMoblink = mRoot.findViewById(R.id.etMoblink);

        etZong = mRoot.findViewById(R.id.etZong);

        etWarid = mRoot.findViewById(R.id.etWarid);

        etUfone = mRoot.findViewById(R.id.etUfone);

        etTelenor = mRoot.findViewById(R.id.etTelenor);

        etSco = mRoot.findViewById(R.id.etSco);
    }

    /**
     * Must run after init, since every listener here is attached to a view that init looked up.
     */
    private void clickListeners() {
        // The order here is the spinner order, so position 0 is "None", and the selection listener
        // below maps that entry to an empty state.
        ArrayList<String> notificationsList = new ArrayList<>();
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");

        tvCancel.setOnClickListener(v -> {
            dismiss();
        });

        ivBack.setOnClickListener(v -> {
            dismiss();
        });

        // Checks run in order: a name that is empty after trimming (for example "   ") gives a
        // toast, then a missing letter head gives a toast, and only when both pass is a new
        // progress dialog shown and the request sent.
        tvCreate.setOnClickListener(v -> {
            if(etMask.getText().toString().trim().isEmpty()){
                Toast.makeText(getActivity(),"Mask name cant be empty!",Toast.LENGTH_SHORT).show();
            }else{
                if(filePath.isEmpty()){
                    Toast.makeText(getActivity(),"You cannot proceed without Letter Head!" + "\nPlease select Letter Head image",Toast.LENGTH_SHORT).show();
                }else{
                    // Stored in the shared field so the createMask callbacks dismiss this dialog
                    // rather than the one from loading.
                    pd = createProgressDialog(getActivity(), "Please Wait...");
                    createMask();
                }
            }
        });

        // The position indexes straight into serversList, the list behind this spinner's adapter;
        // picking position 2 stores serversList.get(2).getServerId() as a string in moblinkID.
        spinnerMoblink.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                moblinkID = serversList.get(position).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerZong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                zongID =serversList.get(position).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerWarid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                waridID =serversList.get(position).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerUfone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ufoneID =serversList.get(position).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTelenor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                telenoreID =serversList.get(position).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSCO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                scoID =serversList.get(position).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Each switch maps checked to "1" and unchecked to "0" in its own string field, which
        // createMask sends as a form part.
        switchApprove.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                approve = "1";
            }else{
                approve = "0";
            }
        });

        switchDefaultMask.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                defaultMask = "1";
            }else{
                defaultMask = "0";
            }
        });

        // Turning this on hides the six server rows and their divider and turning it off shows
        // them again; the stored ids and rates are left as they are either way.
        switchDefaultServer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                defaultServer = "1";

                llMoblink.setVisibility(View.GONE);
                llZong.setVisibility(View.GONE);
                llWarid.setVisibility(View.GONE);
                llUfone.setVisibility(View.GONE);
                llTelenore.setVisibility(View.GONE);
                llSCO.setVisibility(View.GONE);
                dividerServers.setVisibility(View.GONE);
            }else{
                defaultServer = "0";

                llMoblink.setVisibility(View.VISIBLE);
                llZong.setVisibility(View.VISIBLE);
                llWarid.setVisibility(View.VISIBLE);
                llUfone.setVisibility(View.VISIBLE);
                llTelenore.setVisibility(View.VISIBLE);
                llSCO.setVisibility(View.VISIBLE);
                dividerServers.setVisibility(View.VISIBLE);
            }
        });

        switchUfoneChangeAtNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ufoneChangesAtNight = "1";
                }else{
                    ufoneChangesAtNight = "0";
                }
            }
        });

        // Shows the user row only while assignment is on; the chosen user in selectedUSer is not
        // cleared when it is turned off.
        switchAssignUser.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                assignUsers = "1";
                llUser.setVisibility(View.VISIBLE);
                dividerUser.setVisibility(View.VISIBLE);
            }else{
                assignUsers = "0";
                dividerUser.setVisibility(View.GONE);
                llUser.setVisibility(View.GONE);
            }
        });

        notificationsSpinnerAdapter = new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList);
        spinnerNotifications.setAdapter(notificationsSpinnerAdapter);

        // Labels other than "None" are stored as they are, so choosing "Both" sends "Both"; "None"
        // and no selection both send an empty value.
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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

        // The flag must be set before the permission check, because onActivityResult reads it
        // later, after the picker returns, to decide where the picked image goes.
        tvSelectLetterHead.setOnClickListener(v -> {
            letterHeadSelection = true;
            permissionAccess();
        });

        llSelectLetterHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letterHeadSelection = true;
                permissionAccess();
            }
        });

        // Clearing the flag sends the next picker result to the related-images list instead of the
        // letter head.
        tvSelectRelatedDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letterHeadSelection = false;
                permissionAccess();
            }
        });

        llRelatedDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letterHeadSelection = false;
                permissionAccess();
            }
        });



        // Emptying filePath makes the create button refuse again until a new letter head is
        // picked, and the label goes back to "Letter Head".
        ivRemoveLetterHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePath = "";
                fileUri = null;
                rlSelectedLetterheadView.setVisibility(View.GONE);
                tvSelectLetterHead.setText("Letter Head");
            }
        });

        ivSelectImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letterHeadSelection = false;
                permissionAccess();
            }
        });

        // The branded button gives "1" and any other checked id gives "3", so the short-code
        // button and any future button map to "3".
        rgMaskType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbBranded.getId()) {
                    mask_type = "1";
                } else {
                    mask_type = "3";
                }
            }
        });

        // Opens the user search screen; nothing here reads a result back from it, and createMask
        // uses whatever the static selectedUSer holds at send time.
        etUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchUsers.class);
                startActivity(i);
            }
        });
    }

    //Boolean to handle whether the user has selected letter head image or any other files
    private Boolean letterHeadSelection = false;

    /**
     * Asks for read and then write access one at a time and opens the picker only once both are
     * held. With neither granted, the first call asks for read; the grant re-enters here through
     * onRequestPermissionsResult and asks for write, and that second grant re-enters again and
     * opens the picker.
     */
    private void permissionAccess() {
        if (!checkPermission(readPermission)) {
            Log.e("TAG", readPermission);
            requestPermission(readPermission);
        } else if (!checkPermission(writePermission)) {
            Log.e("TAG", writePermission);
            requestPermission(writePermission);
        } else {
            if(letterHeadSelection){
                // The letter head is a single image from the gallery or the camera; its path comes
                // back to onActivityResult.
                ImagePicker.create(this)
                        .returnMode(ReturnMode.GALLERY_ONLY)
                        .folderMode(false)
                        .toolbarImageTitle("Select Letter Head")
                        .toolbarArrowColor(getActivity().getResources().getColor(R.color.colorWhite))
                        .includeVideo(false)
                        .single()
                        .showCamera(true)
                        .imageDirectory(".LifetimeSMS")
                        .theme(R.style.ef_BaseTheme)
                        .enableLog(true)
                        .start();
            }else{
                // Related images allow several picks, limited to the slots left out of five; with
                // three already listed, at most two more can be chosen, and the camera is off.
                ImagePicker.create(this)
                        .returnMode(ReturnMode.NONE)
                        .folderMode(false)
                        .toolbarImageTitle("Select Related Images")
                        .toolbarArrowColor(getActivity().getResources().getColor(R.color.colorWhite))
                        .includeVideo(false)
                        .multi()
                        .limit(5 - imagesList.size())
                        .showCamera(false)
                        .imageDirectory(".LifetimeSMS")
                        .theme(R.style.ef_BaseTheme)
                        .enableLog(true)
                        .start();
            }
        }
    }

    //Method to return the permission response
    private boolean checkPermission(String permission) {
        // Checks against the host activity's context, so it needs the fragment to be attached.
        return ContextCompat.checkSelfPermission(getActivity(), permission)== PackageManager.PERMISSION_GRANTED;
    }

    //Method to request for a permission
    private void requestPermission(String permission) {
        // The fragment's own requestPermissions routes the reply to this fragment's
        // onRequestPermissionsResult instead of the activity's.
        if (ContextCompat.checkSelfPermission(getActivity(),permission)!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{permission},PERMISSION_REQUEST_CODE);

        }else {
            Log.e("TAG", "Not say request");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult){
        // Only the first grant result is read, because each request asks for a single permission;
        // a denial shows a toast and ends the chain without opening the picker.
        if(requestCode == PERMISSION_REQUEST_CODE){
            if (grantResult.length > 0) {
                Log.e("TAG", "val " + grantResult[0]);
            }
            if (grantResult.length>0 && grantResult[0]==PackageManager.PERMISSION_GRANTED) {
                permissionAccess();
            }
            else {
                Toast.makeText(getActivity(),"The app was not allowed permission. Hence, it cannot function properly. Please consider granting it this permission.",Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
    }

    /**
     * Holds the last multi-pick result only for the duration of its loop; imagesList keeps the
     * lasting copy.
     */
    private List<Image> selectedImages = null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){

        // Filters out results that are not from the image picker; super is still called afterwards
        // for every request code.
        if (ImagePicker.shouldHandle(requestCode, resultCode, intent)) {

            if(letterHeadSelection){
                // In single mode the first image is the only one; its path becomes both filePath,
                // which gates creation, and fileUri.
                Image image = ImagePicker.getFirstImageOrNull(intent);
                Log.e("SELECTED_PATH", image.getPath());
                filePath = image.getPath();
                fileUri = Uri.fromFile(new File(image.getPath()));
                Log.e("SELECTED_URI", fileUri + "");

                rlSelectedLetterheadView.setVisibility(View.VISIBLE);

                Glide.with(getActivity()).load(image.getPath()).into(ivLetterHead);

                // Hides the related-images row when nothing has been added, so the letter-head
                // preview stands alone.
                if(imagesList.size() == 0){
                    nsvSelectedRelatedImagesView.setVisibility(View.GONE);
                }

            }else{
                // New picks are appended to imagesList rather than replacing it, so several picker
                // visits add up, each capped by the remaining-slot limit.
                nsvSelectedRelatedImagesView.setVisibility(View.VISIBLE);

                selectedImages = ImagePicker.getImages(intent);

                for (int i = 0; i < selectedImages.size(); i++) {

                    SelectImagesModel image = new SelectImagesModel();
                    // Both the preview uri and the upload file come from the same raw path;
                    // createMask uploads the file and takes the part's file name from the uri
                    // string.
                    image.setTempUri(Uri.parse(selectedImages.get(i).getPath()));
                    image.setFinalImage(new File(selectedImages.get(i).getPath()));

                    imagesList.add(image);
                    Log.e("images", selectedImages.get(i).getPath());

                }

                // The adapter built in init is normally present, so the list it already holds is
                // passed in again and the adapter is asked to redraw.
                if (adapterSelectImages != null) {
                    adapterSelectImages.setItems(imagesList);
                    adapterSelectImages.notifyDataSetChanged();
                } else {
                    adapterSelectImages = new AdapterSelectImages(imagesList, getActivity(), ivSelectImages);
                    rvSelectImages.setLayoutManager(manager);
                    rvSelectImages.setAdapter(adapterSelectImages);
                }

                Log.e("SELECTED_PATH", selectedImages.size() + "");
            }


        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Sizing happens here because the dialog window exists by this point; getDialog returns null
     * when the fragment is used as a plain embedded fragment, and then nothing is changed.
     */
    @Override
    public void onStart(){
        super.onStart();

        // safety check
        Dialog dialog = getDialog();

        if(dialog != null)
        {
            int with = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(with, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Shows a non-cancelable prompt. "No" closes it and this dialog. "Yes" marks the user logged
     * out, removes saved user data unless fingerprint login is enabled, starts the login screen
     * with CLEAR_TOP and closes both dialogs.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB local)
    {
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
                // Ignores a second tap within 1000 ms of the last accepted one; taps 400 ms apart
                // run the logout once.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                local.putBoolean("LoggedIn", false);
                boolean isFingerPrint = (local.getBoolean(Constants.FingerPrintEnabled));
                if (isFingerPrint == false) {
                    local.remove("UserData");
                }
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
     * Lists every message from a failed response in a non-cancelable dialog that only its OK
     * button closes.
     */
    public void errorsDialog(ArrayList<String> message, Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(message, context);
        rvErrors.setLayoutManager(manager);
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
     * Holds elapsedRealtime milliseconds of the last accepted "Yes" tap; starting at 0 lets the
     * first tap through once the device has been up for more than a second.
     */
    public long mLastClickTime = 0;

    /**
     * Shows the dialog before setting the custom layout, because the dialog fills in its own
     * content when first shown and a layout set earlier would be replaced. A BadTokenException
     * from a window that can no longer show dialogs is caught, and the caller still gets the
     * dialog back.
     */
    public static ProgressDialog createProgressDialog(Context context, String message){
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        }
        catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A color of 0 is fully transparent, so only the custom layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView tvMessage = dialog.findViewById(R.id.text);
        tvMessage.setText(message);
        return dialog;
    }

    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Null or empty input gives false; otherwise the whole input must match Android's built-in
     * email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Builds every multipart part and sends the create request asynchronously; the caller must
     * have checked that filePath is not empty, because the letter head is always read from it.
     */
    public void createMask(){

        // Plain values are sent as text parts with the "multipart/form-data" media type; the admin
        // branch adds more of them.
        RequestBody session_id = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody mask_name = RequestBody.create(MediaType.parse("multipart/form-data"), etMask.getText().toString());
        RequestBody make_default_mask = RequestBody.create(MediaType.parse("multipart/form-data"), defaultMask);
        RequestBody push_notification_state = RequestBody.create(MediaType.parse("multipart/form-data"), selectedNotificationState.toString());

        Log.e("ImagesListSize", imagesList.size() + "");
        ArrayList<MultipartBody.Part> select_images = new ArrayList<>();

        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // The letter head is always sent as the "letter_head" part, named after its file.
        MultipartBody.Part letter_head = MultipartBody.Part.createFormData("letter_head", file.getName(), requestFile);

        for (int i = 0; i < imagesList.size(); i++) {

            Uri docPath = imagesList.get(i).getTempUri();
            // This File is used only for its name: a uri string "/storage/pics/IMG_1.jpg" gives
            // "IMG_1.jpg", while the bytes come from getFinalImage.
            File docFile = new File(String.valueOf(docPath));

            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"),
                    imagesList.get(i).getFinalImage());

            // Every related image goes under the same "documents" part name, in imagesList order.
            MultipartBody.Part body = MultipartBody.Part.createFormData("documents",
                    docFile.getName(), fileBody);
            select_images.add(body);

        }

        Call<LoginResponse> call;

        // The same admin test as in init, so users who could not see the admin fields never send
        // them.
        if (loginResponse.getUser().getIsAdmin() == 1) {

            // Each rate field is read only here, at send time; empty input keeps the stored rate,
            // which starts at "0.0".
            if(!etMoblink.getText().toString().trim().isEmpty()){
                moblinkRate = etMoblink.getText().toString().trim();
            }

            if(!etZong.getText().toString().trim().isEmpty()) {
                zongRate = etZong.getText().toString().trim();
            }

            if(!etWarid.getText().toString().trim().isEmpty()) {
                waridRate = etWarid.getText().toString().trim();
            }

            if(!etUfone.getText().toString().trim().isEmpty()) {
                ufoneRate = etUfone.getText().toString().trim();
            }

            if(!etTelenor.getText().toString().trim().isEmpty()) {
                telenoreRate = etTelenor.getText().toString().trim();
            }

            if(!etSco.getText().toString().trim().isEmpty()) {
                scoRate = etSco.getText().toString().trim();
            }

            RequestBody use_branded = RequestBody.create(MediaType.parse("multipart/form-data"), mask_type);
            RequestBody signature = RequestBody.create(MediaType.parse("multipart/form-data"), etSignature.getText().toString().trim());
            RequestBody approve_mask = RequestBody.create(MediaType.parse("multipart/form-data"), approve);
            RequestBody make_default_server = RequestBody.create(MediaType.parse("multipart/form-data"), defaultServer);
            RequestBody ufone_changes_at_night = RequestBody.create(MediaType.parse("multipart/form-data"), ufoneChangesAtNight);
            RequestBody assign_users = RequestBody.create(MediaType.parse("multipart/form-data"), assignUsers);
            RequestBody assign_user_ids ;

            // selectedUSer is static and cleared each time this dialog opens; with none chosen, an
            // empty id is sent whatever the assign-users switch says.
            if(selectedUSer != null){
                assign_user_ids  = RequestBody.create(MediaType.parse("multipart/form-data"), selectedUSer.getId().toString());
            }else{
                assign_user_ids  = RequestBody.create(MediaType.parse("multipart/form-data"), "");
            }

            RequestBody moblink_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), moblinkID);
            RequestBody ufone_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), ufoneID);
            RequestBody warid_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), waridID);
            RequestBody telenore_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), telenoreID);
            RequestBody zong_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), zongID);
            RequestBody sco_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), scoID);

            RequestBody moblink_server_rate = RequestBody.create(MediaType.parse("multipart/form-data"), moblinkRate);
            RequestBody ufone_server_rate = RequestBody.create(MediaType.parse("multipart/form-data"), ufoneRate);
            RequestBody warid_server_rate = RequestBody.create(MediaType.parse("multipart/form-data"), waridRate);
            RequestBody telenore_server_rate = RequestBody.create(MediaType.parse("multipart/form-data"), telenoreRate);
            RequestBody zong_server_rate = RequestBody.create(MediaType.parse("multipart/form-data"), zongRate);
            RequestBody sco_server_rate = RequestBody.create(MediaType.parse("multipart/form-data"), scoRate);

            // Retrofit binds these arguments by position, so the order must follow the service
            // method's parameter list.
            call = RetrofitClass.getInstance().getWebRequestsInstance().createMaskForAdmin(session_id, mask_name, letter_head, select_images,
                    use_branded, signature, approve_mask, make_default_mask,
                    make_default_server, ufone_changes_at_night, assign_users, assign_user_ids, moblink_server_id, ufone_server_id, warid_server_id,
                    telenore_server_id, zong_server_id, sco_server_id, moblink_server_rate, ufone_server_rate,
                    warid_server_rate, telenore_server_rate, zong_server_rate, sco_server_rate, push_notification_state);

        } else {

            // Non-admin requests carry only the session, name, letter head, related images,
            // default-mask flag and notification state.
            call = RetrofitClass.getInstance().getWebRequestsInstance().createMaskForUser(session_id, mask_name, letter_head, select_images, make_default_mask, push_notification_state);

        }
        // Runs in the background; on Android, Retrofit delivers these callbacks on the main
        // thread, so they can touch views and show toasts.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {

                    // A status of 1 means created, a negative status carries a list of error
                    // messages, and any other status only closes the progress dialog.
                    if (response.body().getStatus() == 1) {

                        // Shows the first server message, refreshes the stored login data using
                        // the current session id, and asks the host, which must be a
                        // MaskManagement, to reload before both dialogs close.
                        Toast.makeText(getActivity(), "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        BaseActivity.UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);
                        ((MaskManagement) getActivity()).onResume();
                        pd.dismiss();
                        dismiss();

                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), getActivity());
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                } else {
                    // Any non-2xx reply lands here, whatever its body says.
                    Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or parsing failures give one generic toast and close the progress
                // dialog.
                Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });

    }


    /**
     * Loads the server list and, on status 1, reveals the main layout, stores the list, then calls
     * init and clickListeners in that order, because init builds the spinner adapters over
     * serversList and the listeners need the views that init looks up.
     */
    public void getServers(ProgressDialog pd, View view) {

        RetrofitClass.getInstance().getWebRequestsInstance().getMasksListFromServer(loginResponse.getUser().getApiSessionId()).enqueue(new Callback<CreateMaskModel>() {
            @Override
            public void onResponse(Call<CreateMaskModel> call, Response<CreateMaskModel> response) {
                // A null activity means the fragment has been detached, so no view, toast or
                // dialog is touched.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {

                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        // Uses the view passed in, which is the same view held in the field that
                        // init receives just after.
                        view.findViewById(R.id.llMainView).setVisibility(View.VISIBLE);
                        serversList = response.body().getServers();
                        init(CreateMaskDialog.this.view);
                        clickListeners();
                    } else if (response.body().getStatus() < 0) {
                        // A negative status shows the server's messages, but the form stays hidden
                        // and nothing is wired up.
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
            public void onFailure(Call<CreateMaskModel> call, Throwable t) {
                // The same detach guard as in onResponse, since this callback can also arrive
                // after the dialog has closed.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });

    }

    private void setDefaultServerRatesAndIds() {

    }

}
