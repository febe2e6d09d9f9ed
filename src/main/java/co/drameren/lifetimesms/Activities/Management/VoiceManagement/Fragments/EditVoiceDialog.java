/*
 * Loads the server list, then shows a full-screen form for editing an existing voice record and
 * sends the edit to the server as a multipart request. When the view is created, a progress dialog
 * appears and getServers fetches the servers. Only a status-1 reply fills serversList, reveals the
 * main layout and then runs init followed by clickListeners. init binds the views and builds the
 * six server spinners over that list. It also prefills the title, approval flag and per-network
 * server ids from the voice, reading the ids from its info JSON. clickListeners keeps the id,
 * approval, notification, text and file-path fields up to date as the user edits, and createVoice
 * reads those fields to pick one of four endpoints by admin flag and by whether a file was chosen.
 */
package co.drameren.lifetimesms.Activities.Management.VoiceManagement.Fragments;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Audios;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Models.Voice;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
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

import com.codekidlabs.storagechooser.StorageChooser;
import com.esafirm.imagepicker.features.ImagePicker;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state lives in plain string fields that start as "0" or empty and are sent to the server as
 * they stand.
 */
public class EditVoiceDialog extends DialogFragment {
    /**
     * Fragment tag that display passes to show().
     */
    public static final String TAG = "CreateMaskDialog";
    private LoginResponse loginResponse;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; no other
     * request code is handled.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Time of the last accepted tap on the session-expired OK button, in
     * SystemClock.elapsedRealtime milliseconds; a tap within 1000 ms of it is ignored.
     */
    public long mLastClickTime = 0;
    private CustomEditText etTitle, etTextToSpeech;
    private LinearLayout llBottomViews, llAudioFile, llMessage ,llMoblink, llZong, llWarid, llUfone, llTelenore, llSCO;
    private View view;
    private static Voice item;
    private RadioGroup rgAudioType;
    private CustomTextView tvAudioFile, tvCreate, tvCancel, tvServers;
    private TinyDB tinyDB;
    private RadioButton rbFile, rbText;
    private SwitchCompat switchApprove;
    private ArrayList<Server> serversList;
    /**
     * Server id per network as a string; it stays "0" until init reads the voice's info JSON or a
     * spinner selection replaces it, and only the admin route sends these ids.
     */
    private String  moblinkID = "0",zongID = "0", waridID = "0", ufoneID = "0", TelenoreId = "0", SCOID="0";
    private ImageView ivBack;
    /**
     * Either "1" or "0", mirroring the approve switch; init sets it from the voice and the switch
     * listener keeps it in step.
     */
    private String approve = "1";
    private RelativeLayout rlProgress;
    /**
     * audio_type is "0" for a file and "1" for text, and stays "" until the radio group changes;
     * selectedNotificationState is "" when "None" is chosen.
     */
    private String audio_type = "", selectedNotificationState = "";
    /**
     * An empty filePath means no new audio was picked, and createVoice then uses an endpoint that
     * sends no audio part.
     */
    private String text_to_speach = "", filePath = "";
    private Uri fileUri = null;
    /**
     * Replaced when the save button is tapped, so every later dismiss, including the one in
     * onDestroyView, acts on the newest progress dialog.
     */
    private ProgressDialog pd;
    private SpinnerAdapterMoblink adapterMoblink, adapterZong, adapterWarid, adapterUfone,  adapterTelenor, adapterSCO;
    private NotificationsSpinnerAdapter notificationsSpinnerAdapter;
    private AppCompatSpinner spinnerMoblink, spinnerZong, spinnerWarid, spinnerUfone, spinnerTelenor, spinnerSCO, spinnerNotifications;
    StorageChooser chooser;
    String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * init appends the extensions the file chooser accepts.
     */
    ArrayList<String> formats = new ArrayList<String>();

    /**
     * Builds the dialog, stores the voice, saves a JSON copy in the arguments and shows it right
     * away; the returned dialog is already added to the fragment manager.
     */
    public static EditVoiceDialog display(FragmentManager fragmentManager, Voice item) {
        EditVoiceDialog dialog = new EditVoiceDialog();
        // The Voice is kept in a static field, so it must be assigned before show(); init() reads
        // it later, and every instance shares the last one passed. The arguments keep a copy.
        EditVoiceDialog.item = item;
        Bundle arguments = new Bundle();
        // This JSON is what onCreate reads back when the fragment is recreated from saved state.
        arguments.putString("item", new Gson().toJson(item));
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, TAG);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the voice comes back from the arguments.
            item = new Gson().fromJson(requireArguments().getString("item"), Voice.class);
        }
        // setStyle takes effect only if it is called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Everything except the progress dialog stays hidden until getServers succeeds and makes
        // llMain visible.
        view = inflater.inflate(R.layout.edit_voice_dialog, container, false);
        tinyDB = new TinyDB(getActivity());
        // Login data is stored in TinyDB as JSON under "LoginData"; getServers needs its session
        // id, so this must be read first.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        // Shown at once; every getServers outcome dismisses it, except the callbacks that return
        // early because the fragment has no activity.
        pd = createProgressDialog(getActivity(), "Updating Masks. Please wait...");

        // Asynchronous: init and clickListeners run only from the success callback, so no view
        // listeners exist before the servers arrive.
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

    //INIT
    private void init(View view) {

        ivBack = view.findViewById(R.id.ivBack);

        formats.add("mp3");
        formats.add("wav");

        //Show only files with these formats
        chooser = new StorageChooser.Builder()
                .withActivity(getActivity())
                .withFragmentManager(getActivity().getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(formats)
                .build();
        // The chosen path becomes the file createVoice uploads; a non-empty path switches the
        // request to the endpoint with audio.
        chooser.setOnSelectListener(path -> {
            filePath = path;
            // Only the file name is shown, while filePath keeps the full path.
            tvAudioFile.setText("" + new File(path).getName());
        });

        tinyDB = new TinyDB(getActivity());
        rlProgress = view.findViewById(R.id.rlProgress);

        Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");
        tvServers = view.findViewById(R.id.tvServers);
        llBottomViews = view.findViewById(R.id.llBottomViews);
        llMessage = view.findViewById(R.id.llMessage);
        llAudioFile = view.findViewById(R.id.llAudioFile);
        rbFile = view.findViewById(R.id.rbFile);
        rbText = view.findViewById(R.id.rbText);
        rgAudioType = view.findViewById(R.id.rgAudioType);
        tvAudioFile = view.findViewById(R.id.tvAudioFile);
        etTextToSpeech = view.findViewById(R.id.etTextToSpeech);
        etTitle = view.findViewById(R.id.etTitle);

        spinnerMoblink = view.findViewById(R.id.spinnerMoblink);
        spinnerZong = view.findViewById(R.id.spinnerZong);
        spinnerWarid = view.findViewById(R.id.spinnerWarid);
        spinnerUfone = view.findViewById(R.id.spinnerUfone);
        spinnerTelenor = view.findViewById(R.id.spinnerTelenor);
        spinnerSCO = view.findViewById(R.id.spinnerSCO);

        // Every spinner gets its own adapter over the same serversList, so a spinner position is
        // also an index into serversList, which both the selection listeners and getPos rely on.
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
        switchApprove = view.findViewById(R.id.switchApprove);
        llMoblink = view.findViewById(R.id.llMoblink);
        llZong = view.findViewById(R.id.llZong);
        llWarid = view.findViewById(R.id.llWarid);
        llUfone = view.findViewById(R.id.llUfone);
        llTelenore = view.findViewById(R.id.llTelenore);
        llSCO = view.findViewById(R.id.llSCO);
        spinnerNotifications = view.findViewById(R.id.spinnerNotifications);
        rgAudioType = view.findViewById(R.id.rgAudioType);


        //IF ADMIN
        if (loginResponse.getUser().getIsAdmin() == 1) {
            tvServers.setVisibility(View.VISIBLE);
            switchApprove.setVisibility(View.VISIBLE);
            llMoblink.setVisibility(View.VISIBLE);
            llZong.setVisibility(View.VISIBLE);
            llWarid.setVisibility(View.VISIBLE);
            llUfone.setVisibility(View.VISIBLE);
            llTelenore.setVisibility(View.VISIBLE);
            llSCO.setVisibility(View.VISIBLE);
            llBottomViews.setVisibility(View.VISIBLE);

        } else {
            switchApprove.setVisibility(View.GONE);
            llMoblink.setVisibility(View.GONE);
            tvServers.setVisibility(View.GONE);
            llZong.setVisibility(View.GONE);
            llWarid.setVisibility(View.GONE);
            llUfone.setVisibility(View.GONE);
            llTelenore.setVisibility(View.GONE);
            llSCO.setVisibility(View.GONE);
            llBottomViews.setVisibility(View.GONE);

        }

        // tvAudioFile shows the stored path, but filePath stays empty, so saving without picking a
        // file goes through an endpoint that sends no audio.
        etTitle.setText(item.getTitle());
        tvAudioFile.setText(item.getPath());

        // Any approve value other than 1 is treated as not approved and leaves the switch off.
        if (item.getApprove() == 1) {
            switchApprove.setChecked(true);
            approve = "1";
        } else {
            switchApprove.setChecked(false);
            approve = "0";
        }

        // info is expected to hold a "server" object and a "rates" object; it is converted to a
        // string and parsed again. If either key is missing, get throws and the catch leaves the
        // ids at "0".
        if (item.getInfo() != null) {

            JSONObject serverObject = null;
            JSONObject ratesObject = null;
            try {
                JSONObject jsonObject = new JSONObject(item.getInfo().toString());
                serverObject = new JSONObject(jsonObject.get("server").toString());
                ratesObject = new JSONObject(jsonObject.get("rates").toString());
                Log.e("ids", serverObject.toString());
                Log.e("ratesObject", ratesObject.toString());

                // optString returns "" for a missing network key; getPos("") then returns 0 and
                // the id becomes "". For example, with server ids 3, 7 and 9 and "jazz":"7", the
                // spinner goes to position 1 and moblinkID becomes "7".
                spinnerMoblink.setSelection(getPos(serverObject.optString("jazz")));
                moblinkID = serverObject.optString("jazz");

                spinnerZong.setSelection(getPos(serverObject.optString("zong")));
                zongID = serverObject.optString("zong");

                spinnerWarid.setSelection(getPos(serverObject.optString("warid")));
                waridID = serverObject.optString("warid");

                spinnerUfone.setSelection(getPos(serverObject.optString("ufone")));
                ufoneID = serverObject.optString("ufone");

                spinnerTelenor.setSelection(getPos(serverObject.optString("telenor")));
                TelenoreId = serverObject.optString("telenor");

                spinnerSCO.setSelection(getPos(serverObject.optString("sco")));
                SCOID = serverObject.optString("sco");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    //CLICK LISTENERS
    private void clickListeners() {

        // The order here is the spinner order; "None" is turned into an empty notification value
        // by the listener below.
        final ArrayList<String> notificationsList = new ArrayList<>();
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

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is read again at save time, so edits made after switching to text mode
                // are included; while audio_type is "0" or "", the text held in text_to_speach is
                // sent instead.
                if (audio_type.equals("1")) {
                    text_to_speach = etTextToSpeech.getText().toString().trim();
                }

                // The title is the only field checked before sending.
                if (etTitle.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Voice name cant be empty!", Toast.LENGTH_SHORT).show();
                } else {
                    // Assigning a new dialog to pd means the callbacks in createVoice dismiss this
                    // one.
                    pd = createProgressDialog(getActivity(), "Please Wait...");
                    createVoice();
                }

            }
        });

        spinnerMoblink.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes serversList directly because the spinner's adapter wraps that
                // same list; the id is sent in its string form.
                moblinkID = serversList.get(i).getServerId().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerZong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                zongID = serversList.get(i).getServerId().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerWarid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                waridID = serversList.get(i).getServerId().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinnerUfone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ufoneID = serversList.get(i).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinnerTelenor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TelenoreId = serversList.get(i).getServerId().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinnerSCO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SCOID = serversList.get(i).getServerId().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Keeps approve as "1" or "0" for the admin request.
        switchApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    approve = "1";
                } else {
                    approve = "0";
                }
            }
        });


        notificationsSpinnerAdapter = new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList);
        spinnerNotifications.setAdapter(notificationsSpinnerAdapter);

        // Fires with the item at the current position once the adapter is set, so the notification
        // value is filled in without a tap.
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The case-insensitive match on "None" maps to an empty notification value, the
                // same as when nothing is selected.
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

        // Tapping either the file label or its row starts the permission chain, which ends by
        // opening the chooser.
        tvAudioFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionAccess();
            }
        });

        llAudioFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionAccess();
            }
        });

        // The two modes clear each other's data, so at most one has content when saving. For
        // example, picking a file and then choosing text sets filePath to "", and createVoice uses
        // a no-audio endpoint.
        rgAudioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == rbFile.getId()) {
                    audio_type = "0";
                    text_to_speach = "";
                    llMessage.setVisibility(View.GONE);
                    llAudioFile.setVisibility(View.VISIBLE);
                } else {
                    audio_type = "1";
                    text_to_speach = etTextToSpeech.getText().toString().trim();
                    filePath = "";
                    llMessage.setVisibility(View.VISIBLE);
                    llAudioFile.setVisibility(View.GONE);
                }


            }
        });


    }


    /**
     * Asks for read access first and write access second, one at a time. Each grant comes back
     * through onRequestPermissionsResult, which calls this method again. Starting with neither
     * granted: request read, granted, re-enter, request write, granted, re-enter, then
     * chooser.show().
     */
    private void permissionAccess() {
        //request storage permissions at runtime, then open the chooser
        if (!checkPermission(readPermission)) {

            Log.e("TAG", readPermission);
            requestPermission(readPermission);
        } else if (!checkPermission(writePermission)) {


            Log.e("TAG", writePermission);

            requestPermission(writePermission);
        } else {

            chooser.show();
        }
    }

    /**
     * True only for PERMISSION_GRANTED; any other result counts as not granted.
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
     * Uses the fragment's own requestPermissions, so the result is delivered to this fragment's
     * onRequestPermissionsResult and not only to the activity.
     */
    private void requestPermission(String permission) {


        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            String permissions[] = new String[1];
            permissions[0] = permission;
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }


    }
    /**
     * Scans the whole list and returns the last index whose server id, as a string, equals id. It
     * returns 0 when nothing matches or the list is empty: with ids 3, 7, 9, "9" gives 2 and "5"
     * gives 0.
     */
    private int getPos(String id){
        Log.e("id", id);
        int pos = 0;
        for (int x = 0; x < serversList.size(); x++) {

            if (serversList.get(x).getServerId().toString().equals(id)) {
                pos = x;

            }
        }
        Log.e("position", "" + pos);
        return pos;
    }

    /**
     * Only the first result is checked, because each request holds one permission; a denial shows
     * the toast and ends the chain without opening the chooser.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0) {
                    Log.e("TAG", "val "+grantResults[0]);
                }

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionAccess();
                } else {

                    Toast.makeText(getActivity(), "The app was not allowed permission. Hence, it cannot function properly. Please consider granting it this permission.", Toast.LENGTH_LONG).show();
                }
                break;

        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the superclass only when ImagePicker says it should handle them;
        // all others stop here.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog; otherwise the window is
        // stretched to full size and given the slide animation on every start.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }


    /**
     * A non-cancelable prompt: No closes it and this fragment, while Yes logs out and opens the
     * login screen.
     */
    public void sessionExpiredDialogBox(final Context mContext, final TinyDB tinyDB) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);

        CustomButton btnOkay = dialog.findViewById(R.id.btnYes);
        CustomButton btnCancel = dialog.findViewById(R.id.btnNo);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dismiss();
            }
        });

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: taps less than 1000 ms apart after an accepted one are dropped, so
                // Login is not started twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Marks the user as logged out; the stored UserData is removed only when the
                // fingerprint flag is off.
                tinyDB.putBoolean("LoggedIn", false);
                if(!tinyDB.getBoolean(Constants.FingerPrintEnabled))
                    tinyDB.remove("UserData");
                Intent intent = new Intent(mContext, Login.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing Login instance
                // in the task, if one is present.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
                dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists every server message in a RecyclerView; the dialog can't be cancelled, so only OK
     * closes it.
     */
    public void errorsDialog(ArrayList<String> messages, final Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);

        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);
        LinearLayoutManager linearLayoutManager;
        AdapterErrors adapterErrors;

        linearLayoutManager = new LinearLayoutManager(mContext);
        adapterErrors = new AdapterErrors(messages, mContext);

        rvErrors.setLayoutManager(linearLayoutManager);
        rvErrors.setAdapter(adapterErrors);

        //CLICKS
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * show() runs before setContentView so the dialog has already installed its own layout; the
     * custom layout set afterwards replaces it. If the window token is invalid, show() throws
     * BadTokenException, which is caught here so the rest of the setup still runs.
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
        CustomTextView txtView = dialog.findViewById(R.id.text);
        txtView.setText(message);
        return dialog;
    }

    /**
     * Hides the soft keyboard of the window that holds the given view, so the view must be
     * attached.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * False for null or empty input; otherwise the whole sequence must match Android's
     * EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    //CREATE VOICE
    public void createVoice() {

        // Each value is sent as a separate form part; the session id from the login data goes as
        // storageUnit.
        RequestBody entityId = RequestBody.create(okhttp3.MultipartBody.FORM, item.getId().toString());
        RequestBody storageUnit = RequestBody.create(okhttp3.MultipartBody.FORM, loginResponse.getUser().getApiSessionId());
        RequestBody entityName = RequestBody.create(okhttp3.MultipartBody.FORM, etTitle.getText().toString().trim());
        RequestBody entityData = RequestBody.create(okhttp3.MultipartBody.FORM, text_to_speach);
        RequestBody notification = RequestBody.create(okhttp3.MultipartBody.FORM, selectedNotificationState.toString());
        Log.e("audioPath", "" + filePath);
        File audioFile = new File(filePath);
        MultipartBody.Part audioImagePart = MultipartBody.Part.createFormData("audio", audioFile.getName(), RequestBody.create(MediaType.parse("file/*"), audioFile));


        Call<LoginResponse> call;

        // Four endpoints: the admin route adds approve, six server ids and the notification
        // choice, and the user route sends only session, id, name and text. Each route has one
        // variant with audio and one without.
        if (loginResponse.getUser().getIsAdmin() == 1) {   //ADMIN ROUTE

            RequestBody approved = RequestBody.create(okhttp3.MultipartBody.FORM, approve);
            RequestBody jazz = RequestBody.create(okhttp3.MultipartBody.FORM, moblinkID);
            RequestBody ufone = RequestBody.create(okhttp3.MultipartBody.FORM, ufoneID);
            RequestBody warid = RequestBody.create(okhttp3.MultipartBody.FORM, waridID);
            RequestBody telenore = RequestBody.create(okhttp3.MultipartBody.FORM, TelenoreId);
            RequestBody zong = RequestBody.create(okhttp3.MultipartBody.FORM, zongID);
            RequestBody sco = RequestBody.create(okhttp3.MultipartBody.FORM, SCOID);

            if (filePath.isEmpty()) {

                call = RetrofitClass.getInstance().getWebRequestsInstance()
                        .hitUpdateVoiceForAdminWitoutAudio(
                                storageUnit, entityId, entityName, entityData, approved, jazz, ufone, warid,
                                telenore, zong, sco, notification);


            } else {

                call = RetrofitClass.getInstance().getWebRequestsInstance()
                        .hitUpdateVoiceForAdmin(
                                storageUnit, entityId, entityName, audioImagePart, entityData, approved, jazz, ufone, warid,
                                telenore, zong, sco, notification);

            }
        } else {   //USER ROUTE

            if (filePath.isEmpty()) {

                call = RetrofitClass.getInstance().getWebRequestsInstance()
                        .hitUpdateVoiceForUserWitoutFile(
                                storageUnit, entityId, entityName, entityData);
            } else {

                call = RetrofitClass.getInstance().getWebRequestsInstance()
                        .hitUpdateVoiceForUser(

                                storageUnit,
                                entityId,
                                entityName,
                                audioImagePart, entityData);
            }
        }


        // Every branch of both callbacks dismisses pd, so the progress dialog doesn't stay on
        // screen after a reply or a failure.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // On success, the first message is shown and the host's onResume is called;
                    // the cast requires the host activity to be Audios.
                    if (response.body().getStatus() == 1) {

                        Toast.makeText(getActivity(), "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        ((Audios) getActivity()).onResume();
                        pd.dismiss();
                        dismiss();
                    } else if (response.body().getStatus() == -402) {
                        pd.dismiss();
                        sessionExpiredDialogBox(getActivity(), tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), getActivity());
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }

                } else {
                    // A non-2xx HTTP reply gets a generic toast, and the form stays open for
                    // another try.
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


    //GET SERVERS LIST
    public void getServers(final ProgressDialog pd, final View view) {

        // Fetches the server list with the session id; pd and view are passed in because the
        // callback runs later on the main thread.
        RetrofitClass.getInstance().getWebRequestsInstance().getMasksListFromServer(loginResponse.getUser().getApiSessionId()).enqueue(new Callback<CreateMaskModel>() {
            @Override
            public void onResponse(Call<CreateMaskModel> call, Response<CreateMaskModel> response) {
                // The reply can arrive after the fragment is detached; with no activity, the
                // callback returns before touching views or showing toasts.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    // On a status that is neither 1 nor negative, only the progress dialog is
                    // dismissed.
                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        view.findViewById(R.id.llMain).setVisibility(View.VISIBLE);
                        // serversList must be set before init, because init builds the spinner
                        // adapters from it and getPos scans it.
                        serversList = response.body().getServers();
                        init(view);
                        clickListeners();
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
            public void onFailure(Call<CreateMaskModel> call, Throwable t) {
                // Same detached-fragment check as onResponse, so no toast is shown without an
                // activity.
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
