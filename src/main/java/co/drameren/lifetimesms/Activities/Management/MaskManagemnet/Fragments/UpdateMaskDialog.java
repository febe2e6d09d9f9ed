/*
 * Lets the user edit an existing mask in a full-screen dialog: it loads the server list, builds
 * and fills the form from the mask, then sends the changes as a multipart edit request. display()
 * stores the mask both as Gson JSON in the arguments and in a static field. onCreateView calls
 * getServers, and only that call's success callback runs init (which ends in setData) and then
 * clickListeners, so no form widget or listener exists before the server list arrives. Admin users
 * see and send extra fields through editMaskForAdmin: type, signature, switches, assigned user,
 * and a server id and rate for each of six networks. Other users send only name, default flag,
 * files and notification choice through editeMaskForUser. Form state lives in string fields
 * holding "0"/"1" flags, ids and rates, plus public static user id, name and user field that code
 * outside this class can reach.
 */
package co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import co.drameren.lifetimesms.Models.CreateMaskModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.Mask;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog fragment that holds the whole edit form; most of its view fields stay null until init
 * runs from the getServers success callback.
 */
public class UpdateMaskDialog extends DialogFragment {
    public static final String TAG = "UpdateMaskDialog";
    private ArrayList<SelectImagesModel> imagesList;
    private RecyclerView rvSelectImages;
    private AdapterSelectImages adapterSelectImages;
    private ImageView ivSelectImages, ivLetterHead, ivRemoveLetterHead;
    private CustomTextView tvCreate, tvCancel, tvSelectLetterHead, tvSelectRelatedDocuments, tvMaskType;
    private LinearLayout llSelectLetterHead, llRelatedDocuments, llSignature;
    private LinearLayoutManager manager;
    private TinyDB tinyDB;
    private LoginResponse loginResponse;
    /**
     * Time of the last accepted tap on the session-expired Yes button, compared with
     * SystemClock.elapsedRealtime() to drop repeats within 1000 ms.
     */
    public long mLastClickTime = 0;
    private View view, dividerSignature, dividerMaskType, dividerServers, dividerUser;
    private RelativeLayout rlSelectedLetterheadView, rlProgress;
    private ArrayList<Server> serversList;
    private SpinnerAdapterMoblink adapterMoblink, adapterZong, adapterWarid, adapterUfone, adapterTelenor, adapterSCO;
    private AppCompatSpinner spinnerMoblink, spinnerZong, spinnerWarid, spinnerUfone, spinnerTelenor, spinnerSCO;
    /**
     * Values sent as text form fields. Ids start at "0", rates at "0.0" and flags are "1" or "0";
     * mask_type holds "1" for branded and "3" otherwise. setData overwrites them from the mask and
     * the listeners keep them in step with the widgets.
     */
    private String moblinkID = "0", zongID = "0", waridID = "0",
            ufoneID = "0", telenoreID = "0", scoID = "0", moblinkRate = "0.0", zongRate = "0.0", waridRate = "0.0",
            ufoneRate = "0.0", telenoreRate = "0.0", scoRate = "0.0", approve = "1", defaultMask = "0", defaultServer = "0"
            , ufoneChangesAtNight = "1", assignUsers = "0", mask_type = "3";
    private SwitchCompat switchApprove, switchDefaultMask, switchDefaultServer, switchUfoneChangeAtNight, switchAssignUser;
    private CustomEditText etMoblink, etZong, etWarid, etUfone, etTelenor, etSco, etMask, etSignature;
    /**
     * Public static, so it holds this dialog's user field for code outside the instance; init
     * reassigns it each time the form is built.
     */
    public static CustomTextView etUser;
    private LinearLayout llUser, llMoblink, llZong, llWarid, llUfone, llTelenore, llSCO;
    private AppCompatSpinner spinnerNotifications;
    private ProgressDialog pd;
    private NotificationsSpinnerAdapter notificationsSpinnerAdapter;
    private RadioGroup rgMaskType;
    private RadioButton rbShortCode, rbBranded;
    private ImageView ivBack;
    /**
     * Empty string when "None" or nothing is picked, otherwise the chosen label ("SMS", "Email" or
     * "Both"); createMask sends it as it is.
     */
    private String selectedNotificationState = "";
    /**
     * Path of a newly picked letter head. An empty path tells createMask to send no letter_head
     * part, so a mask's existing letter head is not re-uploaded.
     */
    private String filePath = "";
    private Uri fileUri = null;
    /**
     * Static copy of the mask being edited, read by setData and createMask; display() sets it, and
     * onCreate rebuilds it from the arguments after a restore.
     */
    public static Mask selectedMask;
    private HorizontalScrollView nsvSelectedRelatedImagesView;

    String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final static int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set by each picker trigger before permissionAccess, then read again in onActivityResult to
     * route the result to the letter head or to the document list.
     */
    private Boolean letterHeadSelection = false;
    private List<Image> selectedImages = null;
    /**
     * Static, so the values survive this instance; setData sets both from the mask or clears both
     * to empty.
     */
    public static String selectedUSerId = "", selectedUSerName = "";

    /**
     * Serialises the mask into the arguments so a restored instance can rebuild it. show() only
     * schedules the fragment transaction, so the static assignment after it still happens before
     * onCreate and setData run.
     */
    public static UpdateMaskDialog display(FragmentManager fragmentManager, Mask s) {
        UpdateMaskDialog cmd = new UpdateMaskDialog();
        Bundle arguments = new Bundle();
        arguments.putString("mask", new Gson().toJson(s));
        cmd.setArguments(arguments);
        cmd.show(fragmentManager, TAG);
        selectedMask = s;
        return cmd;
    }


    /**
     * setStyle must run here, before the dialog is created, for the full-screen theme to apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the mask comes back from the arguments.
            selectedMask = new Gson().fromJson(requireArguments().getString("mask"), Mask.class);
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * Builds only the root view and a progress dialog. The form is filled later, from the
     * getServers callback, and the login data read here supplies the session id for that call.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.update_mask_dialog, container, false);
        tinyDB = new TinyDB(getActivity());
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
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

    /**
     * Needs serversList to be set, because each of the six network spinners gets its own adapter
     * over that same list. This lets a spinner position index serversList directly in the
     * selection listeners and in getPos. Ends by calling setData so the widgets found here are
     * filled.
     */
    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        tinyDB = new TinyDB(getActivity());
        rlProgress = view.findViewById(R.id.rlProgress);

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
        manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        imagesList = new ArrayList<>();
        ivSelectImages = view.findViewById(R.id.ivSelectImages);
        adapterSelectImages = new AdapterSelectImages(imagesList, getActivity(), ivSelectImages);
        rvSelectImages = view.findViewById(R.id.rvImages);
        rvSelectImages.setLayoutManager(manager);
        rvSelectImages.setAdapter(adapterSelectImages);
        tvCreate = view.findViewById(R.id.tvCreate);
        tvCancel = view.findViewById(R.id.tvCancel);
        rlSelectedLetterheadView = view.findViewById(R.id.rlSelectedLetterheadView);
        nsvSelectedRelatedImagesView = view.findViewById(R.id.nsvSelectedRelatedImagesView);
        switchApprove = view.findViewById(R.id.switchApprove);
        switchDefaultMask = view.findViewById(R.id.switchDefaultMask);
        switchDefaultServer = view.findViewById(R.id.switchDefaultServer);
        switchUfoneChangeAtNight = view.findViewById(R.id.switchUfoneChangeAtNight);
        switchAssignUser = view.findViewById(R.id.switchAssignUser);
        dividerUser = view.findViewById(R.id.dividerUser);
        dividerServers = view.findViewById(R.id.dividerServers);
        llUser = view.findViewById(R.id.llUser);
        llMoblink = view.findViewById(R.id.llMoblink);
        llZong = view.findViewById(R.id.llZong);
        llWarid = view.findViewById(R.id.llWarid);
        llUfone = view.findViewById(R.id.llUfone);
        llTelenore = view.findViewById(R.id.llTelenore);
        llSCO = view.findViewById(R.id.llSCO);
        spinnerNotifications = view.findViewById(R.id.spinnerNotifications);
        etUser = view.findViewById(R.id.etUser);
        tvMaskType = view.findViewById(R.id.tvMaskType);
        rgMaskType = view.findViewById(R.id.rgMaskType);
        dividerSignature = view.findViewById(R.id.dividerSignature);
        llSignature = view.findViewById(R.id.llSignature);
        dividerMaskType = view.findViewById(R.id.dividerMaskType);
        // Only admins see the mask type, signature, approval, default-server, night-change and
        // assign-user controls, and the six server and rate rows. For everyone else these stay
        // gone.
        if (loginResponse.getUser().getIsAdmin() == 1) {
            tvMaskType.setVisibility(View.VISIBLE);
            dividerMaskType.setVisibility(View.VISIBLE);
            rgMaskType.setVisibility(View.VISIBLE);
            dividerSignature.setVisibility(View.VISIBLE);
            llSignature.setVisibility(View.VISIBLE);
            switchApprove.setVisibility(View.VISIBLE);
            switchDefaultServer.setVisibility(View.VISIBLE);
            switchUfoneChangeAtNight.setVisibility(View.VISIBLE);
            switchAssignUser.setVisibility(View.VISIBLE);
            if (switchAssignUser.isChecked()) {
                llUser.setVisibility(View.VISIBLE);
                dividerUser.setVisibility(View.VISIBLE);
            } else {
                dividerUser.setVisibility(View.GONE);
                llUser.setVisibility(View.GONE);

            }
            llMoblink.setVisibility(View.VISIBLE);
            llZong.setVisibility(View.VISIBLE);
            llWarid.setVisibility(View.VISIBLE);
            llUfone.setVisibility(View.VISIBLE);
            llTelenore.setVisibility(View.VISIBLE);
            llSCO.setVisibility(View.VISIBLE);
            dividerServers.setVisibility(View.VISIBLE);
        } else {
            tvMaskType.setVisibility(View.GONE);
            dividerMaskType.setVisibility(View.GONE);
            rgMaskType.setVisibility(View.GONE);
            dividerSignature.setVisibility(View.GONE);
            llSignature.setVisibility(View.GONE);
            switchApprove.setVisibility(View.GONE);
            switchDefaultServer.setVisibility(View.GONE);
            switchUfoneChangeAtNight.setVisibility(View.GONE);
            switchAssignUser.setVisibility(View.GONE);
            if (switchAssignUser.isChecked()) {
                llUser.setVisibility(View.VISIBLE);
                dividerUser.setVisibility(View.VISIBLE);
            } else {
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
        ivRemoveLetterHead = view.findViewById(R.id.ivRemoveLetterHead);
        tvSelectLetterHead = view.findViewById(R.id.tvSelectLetterHead);
        llSelectLetterHead = view.findViewById(R.id.llSelectLetterHead);
        ivLetterHead = view.findViewById(R.id.ivLetterHead);
        llRelatedDocuments = view.findViewById(R.id.llRelatedDocuments);
        tvSelectRelatedDocuments = view.findViewById(R.id.tvSelectRelatedDocuments);
        etMask = view.findViewById(R.id.etMask);
        rbShortCode = view.findViewById(R.id.rbShortCode);
        rbBranded = view.findViewById(R.id.rbBranded);
        etSignature = view.findViewById(R.id.etSignature);
        etMoblink = view.findViewById(R.id.etMoblink);
        etZong = view.findViewById(R.id.etZong);
        etWarid = view.findViewById(R.id.etWarid);
        etUfone = view.findViewById(R.id.etUfone);
        etTelenor = view.findViewById(R.id.etTelenor);
        etSco = view.findViewById(R.id.etSco);

        setData();
    }

    /**
     * Copies the mask into the widgets and into the matching string fields, so a field the user
     * never touches still sends the mask's current value. The admin-only values are loaded only
     * for admins, which matches the fields only the admin request sends.
     */
    private void setData() {
        etMask.setText(selectedMask.getName().toString());
        if (selectedMask.getDefault() == 1) {
            switchDefaultMask.setChecked(true);
            defaultMask = "1";
        } else {
            switchDefaultMask.setChecked(false);
            defaultMask = "0";
        }
        if (loginResponse.getUser().getIsAdmin() == 1) {
            // A type of 1 selects Branded and mask_type "1"; any other type selects Short Code and
            // mask_type "3".
            if (selectedMask.getType() == 1) {
                rbBranded.setChecked(true);
                rbShortCode.setChecked(false);
                mask_type = "1";
            } else {
                rbBranded.setChecked(false);
                rbShortCode.setChecked(true);
                mask_type = "3";
            }
            if (selectedMask.getSignature() != null) {
                etSignature.setText(selectedMask.getSignature().toString());
            }
            if (selectedMask.getApprove() == 1) {
                switchApprove.setChecked(true);
                approve = "1";
            } else {
                switchApprove.setChecked(false);
                approve = "0";
            }
            if (selectedMask.getPromotions() == 1) {
                switchUfoneChangeAtNight.setChecked(true);
                ufoneChangesAtNight = "1";
            } else {
                switchUfoneChangeAtNight.setChecked(false);
                ufoneChangesAtNight = "0";
            }
            // A non-empty user id turns on user assignment and shows the user row. The selected id
            // and name are static, so they are cleared here when the mask has no user.
            if (!selectedMask.getUserId().toString().isEmpty()) {
                switchAssignUser.setChecked(true);
                assignUsers = "1";
                selectedUSerId = "" + selectedMask.getUserId();
                selectedUSerName = selectedMask.getUsername();
                llUser.setVisibility(View.VISIBLE);
                dividerUser.setVisibility(View.VISIBLE);
                etUser.setText(selectedUSerName);

            } else {
                switchAssignUser.setChecked(false);
                assignUsers = "0";
                selectedUSerId = "";
                selectedUSerName = "";
                llUser.setVisibility(View.GONE);
                dividerUser.setVisibility(View.GONE);
            }

            // Info is a JSON string holding a "server" object and a "rates" object, each keyed by
            // network. optString gives "" for a missing key, so that rate field and id become
            // empty. For example, an id of "7" moves the spinner to the index of server 7 and
            // keeps "7" as the id. If parsing fails part-way, the fields set before the failure
            // keep their new values and the rest keep their defaults.
            if (selectedMask.getInfo() != null) {
                JSONObject rootObjectIDs = null;
                try {
                    rootObjectIDs = new JSONObject(selectedMask.getInfo().toString());
                    JSONObject ids = new JSONObject(rootObjectIDs.get("server").toString());
                    JSONObject ratesObject = new JSONObject(rootObjectIDs.get("rates").toString());
                    Log.e("ids", ids.toString());
                    Log.e("ratesObject", ratesObject.toString());
                    etMoblink.setText(ratesObject.optString("jazz"));
                    moblinkRate = ratesObject.optString("jazz");

                    etZong.setText(ratesObject.optString("zong"));
                    zongRate = ratesObject.optString("zong");

                    etWarid.setText(ratesObject.optString("warid"));
                    waridRate = ratesObject.optString("warid");

                    etUfone.setText(ratesObject.optString("ufone"));
                    ufoneRate = ratesObject.optString("ufone");

                    etTelenor.setText(ratesObject.optString("telenor"));
                    telenoreRate = ratesObject.optString("telenor");

                    etSco.setText(ratesObject.optString("sco"));
                    scoRate = ratesObject.optString("sco");

                    spinnerMoblink.setSelection(getPos(ids.optString("jazz")));
                    moblinkID = ids.optString("jazz");

                    spinnerZong.setSelection(getPos(ids.optString("zong")));
                    zongID = ids.optString("zong");

                    spinnerWarid.setSelection(getPos(ids.optString("warid")));
                    waridID = ids.optString("warid");

                    spinnerUfone.setSelection(getPos(ids.optString("ufone")));
                    ufoneID = ids.optString("ufone");

                    spinnerTelenor.setSelection(getPos(ids.optString("telenor")));
                    telenoreID = ids.optString("telenor");

                    spinnerSCO.setSelection(getPos(ids.optString("sco")));
                    scoID = ids.optString("sco");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The letter head is loaded with Glide from the portal's letter-head folder URL plus the
        // stored file name; the picked-file preview row stays in its layout state.
        if (selectedMask.getLetterHead() != null) {
            llSelectLetterHead.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(RetrofitClass.portalUrl("public/asset/files/masks/letter_heads/") + selectedMask.getLetterHead()).into(ivLetterHead);
        } else {
            llSelectLetterHead.setVisibility(View.VISIBLE);
        }
    }

    // Index of the last server whose id matches, or 0 when none does.
    private int getPos(String s) {
        Log.e("id", s);
        // Example: with server ids 3, 5, 9, the id "9" gives 2 and "" gives 0. An id that is not
        // found therefore selects the first server.
        int pos = 0;
        for (int i = 0; i < serversList.size(); i++) {
            if (serversList.get(i).getServerId().toString().equals(s)) {
                pos = i;
            }
        }
        Log.e("position", "" + pos);
        return pos;
    }

    /**
     * Must run after init, since every listener attaches to a widget found there. The notification
     * list order fixes the spinner positions: None, SMS, Email, Both.
     */
    private void clickListeners() {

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
        // The trimmed mask name must not be empty. A new progress dialog then replaces the pd
        // field, so the request callbacks dismiss this one.
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etMask.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Mask name cant be empty!", Toast.LENGTH_SHORT).show();
                } else {
                    pd = createProgressDialog(getActivity(), "Please Wait...");
                    createMask();
                }
            }
        });
        // pos indexes serversList because every network spinner's adapter was built over that
        // list; the same holds for the five listeners below.
        spinnerMoblink.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                moblinkID = serversList.get(pos).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerZong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                zongID = serversList.get(pos).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerWarid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                waridID = serversList.get(pos).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerUfone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                ufoneID = serversList.get(pos).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerTelenor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                telenoreID = serversList.get(pos).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerSCO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                scoID = serversList.get(pos).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Switch listeners turn the checked state into the "1"/"0" strings that createMask sends.
        switchApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    approve = "1";
                } else {
                    approve = "0";
                }
            }
        });
        switchDefaultMask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    defaultMask = "1";
                } else {
                    defaultMask = "0";
                }
            }
        });
        // Turning on the default server hides the six server and rate rows. The ids and rates
        // already held are still sent, along with the "1" flag.
        switchDefaultServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    defaultServer = "1";
                    llMoblink.setVisibility(View.GONE);
                    llZong.setVisibility(View.GONE);
                    llWarid.setVisibility(View.GONE);
                    llUfone.setVisibility(View.GONE);
                    llTelenore.setVisibility(View.GONE);
                    llSCO.setVisibility(View.GONE);
                    dividerServers.setVisibility(View.GONE);
                } else {
                    defaultServer = "0";
                    llMoblink.setVisibility(View.VISIBLE);
                    llZong.setVisibility(View.VISIBLE);
                    llWarid.setVisibility(View.VISIBLE);
                    llUfone.setVisibility(View.VISIBLE);
                    llTelenore.setVisibility(View.VISIBLE);
                    llSCO.setVisibility(View.VISIBLE);
                    dividerServers.setVisibility(View.VISIBLE);
                }
            }
        });
        switchUfoneChangeAtNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ufoneChangesAtNight = "1";
                } else {
                    ufoneChangesAtNight = "0";
                }
            }
        });
        // Shows or hides the user row. Turning the switch off does not clear selectedUSerId, which
        // createMask still sends whenever it is non-empty, next to assignUsers "0".
        switchAssignUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    assignUsers = "1";
                    llUser.setVisibility(View.VISIBLE);
                    dividerUser.setVisibility(View.VISIBLE);
                } else {
                    assignUsers = "0";
                    dividerUser.setVisibility(View.GONE);
                    llUser.setVisibility(View.GONE);

                }
            }
        });
        notificationsSpinnerAdapter = new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList);
        spinnerNotifications.setAdapter(notificationsSpinnerAdapter);
        // Maps the picked label to selectedNotificationState, with "None" mapped to the empty
        // string.
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
        // The letter-head triggers set letterHeadSelection to true and the document triggers set
        // it to false before asking for permissions. The flag stays put until the picker result
        // comes back.
        tvSelectLetterHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                letterHeadSelection = true;
                permissionAccess();
            }
        });
        llSelectLetterHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                letterHeadSelection = true;
                permissionAccess();
            }
        });
        tvSelectRelatedDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                letterHeadSelection = false;
                permissionAccess();
            }
        });
        llRelatedDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                letterHeadSelection = false;
                permissionAccess();
            }
        });
        // Clears the picked file and hides its preview, so the next update sends no letter_head
        // part.
        ivRemoveLetterHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filePath = "";
                fileUri = null;
                rlSelectedLetterheadView.setVisibility(View.GONE);
                tvSelectLetterHead.setText("Letter Head");
            }
        });
        ivSelectImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                letterHeadSelection = false;
                permissionAccess();
            }
        });
        // Any checked id other than Branded's counts as Short Code ("3").
        rgMaskType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rbBranded.getId()) {
                    mask_type = "1";
                } else {
                    mask_type = "3";
                }
            }
        });
        // Opens the user search screen with a flag saying it came from mask update; this dialog
        // stays open underneath.
        etUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchUsers.class);
                intent.putExtra("fromUpdateMask", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks for one missing storage permission at a time, read first, then write. Each grant comes
     * back through onRequestPermissionsResult and calls this method again, so the picker opens
     * only once both are granted.
     */
    private void permissionAccess() {
        if (!checkPermission(readStoragePermission)) {
            Log.e("TAG", readStoragePermission);
            requestPermission(readStoragePermission);
        } else if (!checkPermission(writeStoragePermission)) {
            Log.e("TAG", writeStoragePermission);
            requestPermission(writeStoragePermission);
        } else {
            if (letterHeadSelection) {
                ImagePicker.create(UpdateMaskDialog.this)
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

            } else {
                // The document picker allows several images, up to five in total counting those
                // already listed. For example, with 2 listed it allows 3 more; it shows no camera
                // and returns nothing on its own.
                ImagePicker.create(UpdateMaskDialog.this)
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

    /**
     * True only when the permission is already granted to the hosting activity.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(getActivity(), permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the fragment's own requestPermissions, so the answer comes to this fragment's
     * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    /**
     * Each request holds one permission, so only the first result is checked. A grant goes back
     * into permissionAccess to ask for the next permission or open the picker; a denial only shows
     * a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    Log.e("TAG", "val " + grantResults[0]);
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionAccess();
                } else {
                    Toast.makeText(getActivity(), "The app was not allowed permission. Hence, it cannot function properly. Please consider granting it this permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Routes the picker result using letterHeadSelection. A letter head replaces filePath and
     * fileUri and shows its preview. Documents are appended to imagesList, each keeping both a Uri
     * parsed from the path and a File for the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            if (letterHeadSelection) {
                Image image = ImagePicker.getFirstImageOrNull(data);
                Log.e("SELECTED_PATH", image.getPath());
                filePath = image.getPath();
                fileUri = Uri.fromFile(new File(image.getPath()));
                Log.e("SELECTED_URI", "" + fileUri);
                rlSelectedLetterheadView.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load(image.getPath())
                        .into(ivLetterHead);
                // Hides the document strip when no documents are listed, since the
                // picked-letter-head preview is now showing.
                if (imagesList.size() == 0) {
                    nsvSelectedRelatedImagesView.setVisibility(View.GONE);
                }
            } else {
                nsvSelectedRelatedImagesView.setVisibility(View.VISIBLE);
                selectedImages = ImagePicker.getImages(data);
                for (int i = 0; i < selectedImages.size(); i++) {
                    SelectImagesModel s = new SelectImagesModel();
                    s.setTempUri(Uri.parse(selectedImages.get(i).getPath()));
                    s.setFinalImage(new File(selectedImages.get(i).getPath()));
                    imagesList.add(s);
                    Log.e("images", selectedImages.get(i).getPath());
                }
                // The adapter normally exists from init; the else branch rebuilds it if it is
                // null.
                if (adapterSelectImages != null) {
                    adapterSelectImages.setItems(imagesList);
                    adapterSelectImages.notifyDataSetChanged();
                } else {
                    adapterSelectImages = new AdapterSelectImages(imagesList, getActivity(), ivSelectImages);
                    rvSelectImages.setLayoutManager(manager);
                    rvSelectImages.setAdapter(adapterSelectImages);
                }
                Log.e("SELECTED_PATH", "" + selectedImages.size());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The dialog window exists by onStart, so its size can be forced to fill the screen here,
     * together with the slide animation.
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
     * Modal dialog that cannot be cancelled. No closes it and this dialog. Yes ignores taps within
     * 1000 ms, marks the user logged out, removes the stored user data unless fingerprint login is
     * on, opens Login with CLEAR_TOP, then closes both dialogs.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {
        final Dialog sessionDilaog = new Dialog(context);
        sessionDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sessionDilaog.setCancelable(false);
        sessionDilaog.setContentView(R.layout.dialog_session_expired);
        CustomButton btnYes = (CustomButton) sessionDilaog.findViewById(R.id.btnYes);
        CustomButton btnNo = (CustomButton) sessionDilaog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionDilaog.dismiss();
                dismiss();


            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                startActivity(intent);
                sessionDilaog.dismiss();
                dismiss();

            }
        });
        sessionDilaog.show();
    }

    /**
     * Lists the server's error messages in a modal dialog that only its OK button closes; this
     * dialog stays open behind it.
     */
    public void errorsDialog(ArrayList<String> arrayList, final Context context) {
        final Dialog errorsDialog = new Dialog(context);
        errorsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        errorsDialog.setContentView(R.layout.dialog_errors);
        errorsDialog.setCancelable(false);
        CustomButton btnOk = (CustomButton) errorsDialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = (RecyclerView) errorsDialog.findViewById(R.id.rvErrors);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(arrayList, context);
        rvErrors.setLayoutManager(layoutManager);
        rvErrors.setAdapter(adapterErrors);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorsDialog.dismiss();
            }
        });
        errorsDialog.show();
    }

    /**
     * Shows the dialog before setting its layout, so the custom layout replaces the content the
     * progress dialog builds when first shown. A BadTokenException from a dead window is
     * swallowed, and the dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView textMessage = (CustomTextView) dialog.findViewById(R.id.text);
        textMessage.setText(message);
        return dialog;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True only for non-empty text that matches the platform email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Sends the edit for selectedMask as multipart parts. The letter head part is added only when
     * filePath is set, and each listed document becomes a "documents" part. Admins go to
     * editMaskForAdmin with every field; other users go to editeMaskForUser with name, default
     * flag, files and notification state.
     */
    public void createMask() {
        RequestBody sessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody maskName = RequestBody.create(MediaType.parse("multipart/form-data"), etMask.getText().toString());
        RequestBody defaultMask1 = RequestBody.create(MediaType.parse("multipart/form-data"), defaultMask);
        RequestBody notificationState = RequestBody.create(MediaType.parse("multipart/form-data"), selectedNotificationState.toString());
        RequestBody maskId = RequestBody.create(MediaType.parse("multipart/form-data"), selectedMask.getId().toString());
        MultipartBody.Part body = null;
        Log.e("ImagesListSize", "" + imagesList.size());

        ArrayList<MultipartBody.Part> documents = new ArrayList<>();


        if (filePath.isEmpty()) {
            body = null;
        } else {
            File letterHead = new File(filePath);
            body = MultipartBody.Part.
                    createFormData("letter_head", letterHead.getName(),
                            RequestBody.
                                    create(MediaType.parse("image/*"), letterHead));
        }
        for (int i = 0; i < imagesList.size(); i++) {
            // The part's file name comes from the stored Uri's string, while its bytes come from
            // the File kept in getFinalImage.
            File image = new File(String.valueOf(imagesList.get(i).getTempUri()));
            MultipartBody.Part imageFileImagesListBody = MultipartBody.Part.
                    createFormData("documents", image.getName(),
                            RequestBody.
                                    create(MediaType.parse("image/*"), imagesList.get(i).getFinalImage()));
            documents.add(imageFileImagesListBody);
        }
        Call<LoginResponse> call;
        if (loginResponse.getUser().getIsAdmin() == 1) {
            // A rate field replaces the held rate only when its trimmed text is non-empty. For
            // example, clearing a rate that loaded as "0.5" still sends "0.5".
            if (!etMoblink.getText().toString().trim().isEmpty()) {
                moblinkRate = etMoblink.getText().toString().trim();
            }
            if (!etZong.getText().toString().trim().isEmpty()) {
                zongRate = etZong.getText().toString().trim();
            }
            if (!etWarid.getText().toString().trim().isEmpty()) {
                waridRate = etWarid.getText().toString().trim();
            }
            if (!etUfone.getText().toString().trim().isEmpty()) {
                ufoneRate = etUfone.getText().toString().trim();
            }
            if (!etTelenor.getText().toString().trim().isEmpty()) {
                telenoreRate = etTelenor.getText().toString().trim();
            }
            if (!etSco.getText().toString().trim().isEmpty()) {
                scoRate = etSco.getText().toString().trim();
            }

            RequestBody maskType = RequestBody.create(MediaType.parse("multipart/form-data"), mask_type);
            RequestBody signature = RequestBody.create(MediaType.parse("multipart/form-data"), etSignature.getText().toString().trim());
            RequestBody approve1 = RequestBody.create(MediaType.parse("multipart/form-data"), approve);
            RequestBody default_server = RequestBody.create(MediaType.parse("multipart/form-data"), defaultServer);
            RequestBody ufone_night = RequestBody.create(MediaType.parse("multipart/form-data"), ufoneChangesAtNight);
            RequestBody assign_user = RequestBody.create(MediaType.parse("multipart/form-data"), assignUsers);
            // Defaults to an empty assigned-user id, replaced by selectedUSerId when that is set.
            RequestBody assigned_user_id = RequestBody.create(MediaType.parse("multipart/form-data"), "");
            if (!selectedUSerId.isEmpty()) {
                assigned_user_id = RequestBody.create(MediaType.parse("multipart/form-data"), selectedUSerId.toString());
            }
            RequestBody moblink_id = RequestBody.create(MediaType.parse("multipart/form-data"), moblinkID);
            RequestBody ufone_id = RequestBody.create(MediaType.parse("multipart/form-data"), ufoneID);
            RequestBody warid_id = RequestBody.create(MediaType.parse("multipart/form-data"), waridID);
            RequestBody telenor_id = RequestBody.create(MediaType.parse("multipart/form-data"), telenoreID);
            RequestBody zong_id = RequestBody.create(MediaType.parse("multipart/form-data"), zongID);
            RequestBody sco_id = RequestBody.create(MediaType.parse("multipart/form-data"), scoID);
            RequestBody moblink_rate = RequestBody.create(MediaType.parse("multipart/form-data"), moblinkRate);
            RequestBody ufone_rate = RequestBody.create(MediaType.parse("multipart/form-data"), ufoneRate);
            RequestBody warid_rate = RequestBody.create(MediaType.parse("multipart/form-data"), waridRate);
            RequestBody telenor_rate = RequestBody.create(MediaType.parse("multipart/form-data"), telenoreRate);
            RequestBody zong_rate = RequestBody.create(MediaType.parse("multipart/form-data"), zongRate);
            RequestBody sco_rate = RequestBody.create(MediaType.parse("multipart/form-data"), scoRate);

            call = RetrofitClass.getInstance().getWebRequestsInstance().editMaskForAdmin(sessionId, maskId, maskName, body, documents,
                    maskType,
                    signature,
                    approve1,
                    defaultMask1,
                    default_server,
                    ufone_night,
                    assign_user,
                    assigned_user_id,
                    moblink_id,
                    ufone_id,
                    warid_id,
                    telenor_id,
                    zong_id,
                    sco_id,
                    moblink_rate,
                    ufone_rate,
                    warid_rate,
                    telenor_rate,
                    zong_rate,
                    sco_rate,
                    notificationState
            );

        } else {
            call = RetrofitClass.getInstance().getWebRequestsInstance().editeMaskForUser(sessionId, maskId, maskName, body, documents
                    , defaultMask1,
                    notificationState
            );
        }
        // Status 1 counts as success: it toasts the first message, refreshes the stored login data
        // and calls onResume on the host activity so it can reload. That cast needs the host to be
        // a MaskManagement. A negative status shows the message list, and any other status only
        // closes the progress dialog.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(getActivity(), "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        BaseActivity.UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);
                        MaskManagement maskManagement = (MaskManagement) getActivity();
                        maskManagement.onResume();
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
     * The mask-list endpoint supplies the servers for the spinners. Both callbacks return early
     * when the fragment is no longer attached, since they need the activity for views and toasts.
     * The success order matters: serversList must be set before init builds the adapters, and init
     * must find the views before clickListeners attaches to them.
     */
    public void getServers(ProgressDialog pd, View view) {
        Call<CreateMaskModel> call = RetrofitClass.getInstance().getWebRequestsInstance().getMasksListFromServer(loginResponse.getUser().getApiSessionId());
        call.enqueue(new Callback<CreateMaskModel>() {
            @Override
            public void onResponse(Call<CreateMaskModel> call, Response<CreateMaskModel> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        view.findViewById(R.id.llMain).setVisibility(View.VISIBLE);
                        serversList = response.body().getServers();
                        init(view);
                        clickListeners();
                    } else if (response.body().getStatus() < 0) {
                        // On a negative status or any other failure the form is never built, so
                        // only the progress dialog goes away.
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
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }
}
