/*
 * Shows a full-screen dialog for creating a voice entry from either an audio file or
 * text-to-speech. On view creation it reads the saved login from TinyDB, shows a progress dialog
 * and fetches the server list. Only a status-1 reply runs init and then clickListeners, so those
 * two depend on serversList and must keep that order. The form's choices are kept in string
 * fields: title, audio source, notification mode and, for admins, approval and six server ids.
 * createVoice sends them as multipart parts to one of four endpoints, picked by the admin flag and
 * whether filePath is set. It then refreshes the host activity, shows a session-expired dialog or
 * lists server errors, depending on the reply status.
 */
package co.drameren.lifetimesms.Activities.Management.VoiceManagement.Fragments;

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
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.VoiceListing;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The form state lives in string fields, which the listeners in clickListeners update as the user
 * interacts. The title and, in text mode, the speech text are read from their widgets again when
 * Create is tapped.
 */
public class CreateVoiceDialog extends DialogFragment {
    public static final String TAG = "CreateMaskDialog";
    private View view;
    private TinyDB tinyDB;
    private CustomTextView tvCreate, tvCancel, tvServers, tvAudioFile;
    private CustomEditText etTitle, etTextToSpeech;
    private LoginResponse loginResponse;
    private ProgressDialog pd;
    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last accepted OK tap in the
     * session-expired dialog, used to ignore repeat taps within one second.
     */
    public long mLastClickTime = 0;
    private AppCompatSpinner spinnerMoblink, spinnerSCO, spinnerZong, spinnerUfone, spinnerWarid, spinnerTelenor, spinnerNotifications;
    private SwitchCompat switchApprove;
    /**
     * Filled only by a status-1 getServers reply. All six server spinners use this one list, so a
     * spinner position is also an index into it.
     */
    private ArrayList<Server> serversList;
    private NotificationsSpinnerAdapter notificationsSpinnerAdapter;
    private SpinnerAdapterMoblink adapterMoblink, adapterSCO, adapterTelenor, adapterWarid, adapterUfone, adapterZong;

    private RadioGroup rgAudioType;
    private RadioButton rbFile, rbText;
    /**
     * Server ids keep "0" until the matching spinner reports a selection. They are sent only in
     * the admin requests.
     */
    private String moblinkID = "0";
    private String zongID = "0";
    private String waridID = "0";
    private String ufoneID = "0";
    private String telenoreID = "0";
    private String scoID = "0";
    /**
     * Starts as "1" and follows the approve switch ("1" on, "0" off). It is sent only in the admin
     * requests.
     */
    private String approve = "1";
    /**
     * Stays "" until the radio group changes. After that it is "0" for an audio file or "1" for
     * text. While it is "", tapping Create does not read the speech text field.
     */
    private String audio_type = "";
    private String text_to_speach = "";
    /**
     * Holds "" for the "None" choice, otherwise the chosen label ("SMS", "Email" or "Both"). It is
     * sent as the notification part of admin requests.
     */
    private String selectedNotificationState = "";
    /**
     * An empty path means no file is chosen. This both selects the no-file endpoints in
     * createVoice and lets Create proceed only if speech text is present.
     */
    private String filePath = "";
    private Uri fileUri = null;
    private RelativeLayout rlProgress;
    String readStoragePermission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    String writeStoragePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Matches the case 1 branch in onRequestPermissionsResult, so both storage permission requests
     * are handled there.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    StorageChooser chooser;
    /**
     * Extension filter for the storage chooser. init appends "mp3" and "wav" each time it runs.
     */
    ArrayList<String> formats = new ArrayList<>();
    private ImageView ivBack;
    private LinearLayout llMoblink, llZong, llWarid, llUfone, llTelenore, llAudioFile, llSCO, llMessage, llBottomViews;

    public CreateVoiceDialog() {
        // Required empty public constructor
    }

    /**
     * Shows the create-voice dialog.
     */

    public static CreateVoiceDialog display(FragmentManager fragmentManager) {
        CreateVoiceDialog exampleDialog = new CreateVoiceDialog();
        exampleDialog.show(fragmentManager, TAG);
        return exampleDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog window exists, so the full-screen theme applies to
        // it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout's llMain is made visible only by a status-1 getServers reply. Until then only
        // the progress dialog is meaningful.
        this.view = inflater.inflate(R.layout.create_voice_dialog, container, false);
        tinyDB = new TinyDB(getActivity());
        Gson gson = new Gson();
        // Parsed here, before init, because getServers needs the API session id from this login to
        // make its request.
        loginResponse = gson.fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        // The progress dialog is already showing when it is returned. It is dismissed in every
        // getServers callback branch except a reply received after the fragment has detached.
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
     * Binds the views, builds the adapters over serversList and sets up the storage chooser. It
     * must run after serversList is set, and before clickListeners, which uses the views bound
     * here.
     */
    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);

        formats.add("mp3");
        formats.add("wav");
        // Configured to pick a single file, limited to the formats list, with custom paths
        // allowed. The result arrives through the listener set at the end of this method.
        chooser = new StorageChooser.Builder()
                .withActivity(getActivity())
                .withFragmentManager(getActivity().getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(formats)
                .build();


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
        // Each server spinner gets its own adapter over the same serversList. Position i in any
        // spinner therefore maps to serversList.get(i) in its listener.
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
        Gson gson = new Gson();
        loginResponse = gson.fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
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


        // Admins see the approve switch, the six server spinners and the bottom views. Everyone
        // else has them hidden. createVoice checks the same getIsAdmin() == 1 test, so non-admin
        // requests never include those values.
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

        // A picked file sets filePath and shows only the file name, for example
        // "/sdcard/a/tone.mp3" shows "tone.mp3". The pick does not change audio_type.
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {

            /**
             * Handle the selected file path here.
             * @param path the selected file path
             **/
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath = path;
                tvAudioFile.setText("" + new File(path).getName());
            }
        });

    }

    private void setDefaultServerRatesAndIds() {

    }

    /**
     * Attaches every listener and fills the notification spinner. It uses views bound in init, so
     * it has to run after it.
     */
    private void clickListeners() {
        // List order sets the spinner positions: 0 None, 1 SMS, 2 Email, 3 Both.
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
            public void onClick(View v) {
                dismiss();
            }
        });

        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The speech text is read again here because the radio handler captures it only at
                // the moment text mode is chosen.
                if (audio_type.equals("1")) {
                    text_to_speach = etTextToSpeech.getText().toString().trim();
                }
                // Checks run in order: title first, then that at least a file or speech text is
                // set. For example, title "Promo", text mode with "Hello" and no file passes, and
                // the text-only endpoint is used.
                if (etTitle.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), "Voice name cant be empty!", Toast.LENGTH_SHORT).show();
                }
                else if (!filePath.isEmpty() || !text_to_speach.isEmpty()) {
                    // Replaces pd with a new, already showing dialog. The createVoice callbacks
                    // dismiss whichever dialog pd refers to when they run.
                    pd = createProgressDialog(getActivity(), "Please Wait...");
                    createVoice();
                } else {
                    Toast.makeText(getActivity(), "You cannot proceed without Audio File or text to speech!\n" +
                            "Please select Audio or enter text", Toast.LENGTH_SHORT).show();
                }
            }
        });

        spinnerMoblink.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the spinner position to the server at the same index and stores its id as a
                // string.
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
                telenoreID = serversList.get(i).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerSCO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                scoID = serversList.get(i).getServerId().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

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


        notificationsSpinnerAdapter = new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList);
        spinnerNotifications.setAdapter(notificationsSpinnerAdapter);

        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "None" becomes an empty string, so the request carries "" instead of the label.
                if (notificationsList.get(i).equalsIgnoreCase("None"))
                    selectedNotificationState = "";
                else
                    selectedNotificationState = notificationsList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedNotificationState = "";
            }
        });


        // The label and its surrounding layout both start the permission check, which ends by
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
        // Each mode clears the other source, so only one is sent: choosing file empties
        // text_to_speach, and choosing text empties filePath. Their layouts are swapped at the
        // same time.
        rgAudioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rgAudioType, int checkedId) {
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
     * Asks for read permission first, then write, then opens the chooser. Each grant comes back
     * through onRequestPermissionsResult, which calls this again. A user with neither permission
     * therefore sees two prompts before the chooser opens.
     */
    private void permissionAccess() {
        if (!checkPermission(readStoragePermission)) {
            Log.e("TAG", readStoragePermission);
            requestPermission(readStoragePermission);
        } else {
            if (!checkPermission(writeStoragePermission)) {
                Log.e("TAG", writeStoragePermission);
                requestPermission(writeStoragePermission);
            } else {
                chooser.show();
            }
        }
    }

    /**
     * Returns true only when ContextCompat reports PERMISSION_GRANTED for the given permission.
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
     * onRequestPermissionsResult with request code 1.
     */
    private void requestPermission(String permissionName) {
        if (ContextCompat.checkSelfPermission(getActivity(), permissionName) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permissionName}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                Log.e("TAG", "val " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : ""));
                // A grant re-enters permissionAccess to request the next permission or open the
                // chooser. A denial, or an empty result array, only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionAccess();
                } else {
                    // permission denied
                    Toast.makeText(getActivity(), "The app was not allowed permission. " +
                            "Hence, it cannot function properly. Please consider granting it this permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the superclass only when ImagePicker.shouldHandle accepts them.
        // All other activity results stop here.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog. Otherwise the window,
        // which exists by this point, is stretched to full screen and given the slide animation.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. "No" closes both this dialog and the fragment.
     * "Yes" logs out and opens Login.
     */
    public void sessionExpiredDialogBox(final Context context,
                                        final TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);

        CustomButton dialogButtonOK = dialog.findViewById(R.id.btnYes);
        CustomButton dialogButtonCancel = dialog.findViewById(R.id.btnNo);
        // if button is clicked, close the custom dialog
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dismiss();
            }
        });

        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap less than 1000 ms after the last accepted one. For example, taps
                // at 5000 and 5600 ms elapsed: the second returns here.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Clears the logged-in flag. Stored user data is removed only when fingerprint
                // login is not enabled.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent a = new Intent(context, Login.class);
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing Login instance in the task come to the
                // front with the activities above it removed.
                a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
                dialog.dismiss();
                dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Lists the server's messages in a RecyclerView through AdapterErrors. The dialog cannot be
     * cancelled, so only its OK button closes it.
     */
    public void errorsDialog(ArrayList<String> messagesList, Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        CustomButton dialogButtonOK = (CustomButton) dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = (RecyclerView) dialog.findViewById(R.id.rvErrors);
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(context);
        AdapterErrors adapter;
        adapter = new AdapterErrors(messagesList, context);
        rvErrors.setLayoutManager(layoutManager);
        rvErrors.setAdapter(adapter);

        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * show is called before setContentView because ProgressDialog sets up its own default content
     * when it is first shown. The custom layout set afterwards replaces it.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // A BadTokenException from show, raised when the context's window is no longer valid,
            // is caught so the rest of the setup still runs.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background lets only the custom progress layout be seen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView text = (CustomTextView) dialog.findViewById(R.id.text);
        text.setText(message);
        return dialog;
    }


    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Builds each text value as its own multipart part, then picks the endpoint. Admin requests
     * add approval, six server ids and notification state. User requests send only the session id,
     * title, text and, when present, the file.
     */
    public void createVoice() {
        Call<LoginResponse> call;
        RequestBody api = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        RequestBody alias = RequestBody.create(MediaType.parse("multipart/form-data"), etTitle.getText().toString().trim());
        RequestBody text = RequestBody.create(MediaType.parse("multipart/form-data"), text_to_speach);
        RequestBody notyfyState = RequestBody.create(MediaType.parse("multipart/form-data"), selectedNotificationState.toString());
        // Audio file part, sent only when a file was selected
        Log.e("audioPath", "" + filePath);
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("file/*"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("audio", file.getName(), requestBody);

        // Endpoint table: admin without a file, admin with a file, user without a file, user with
        // a file. "Without a file" means filePath is empty.
        if (loginResponse.getUser().getIsAdmin() == 1) {
            RequestBody apiSelect = RequestBody.create(MediaType.parse("multipart/form-data"), approve);
            RequestBody moblink_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), moblinkID);
            RequestBody ufone_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), ufoneID);
            RequestBody warid_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), waridID);
            RequestBody telenor_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), telenoreID);
            RequestBody zong_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), zongID);
            RequestBody sco_server_id = RequestBody.create(MediaType.parse("multipart/form-data"), scoID);
            if (filePath.isEmpty()) {
                call = RetrofitClass.getInstance().getWebRequestsInstance().hitCreateVoiceForAdminWitoutAudio(api, alias, text, apiSelect,
                        moblink_server_id, ufone_server_id, warid_server_id,
                        telenor_server_id, zong_server_id, sco_server_id, notyfyState);
            } else {
                call = RetrofitClass.getInstance().getWebRequestsInstance().hitCreateVoiceForAdmin(api, alias, fileToUpload, text,
                        apiSelect, moblink_server_id, ufone_server_id, warid_server_id,
                        telenor_server_id, zong_server_id, sco_server_id, notyfyState);
            }
        } else {
            if (filePath.isEmpty()){
                call = RetrofitClass.getInstance().getWebRequestsInstance().hitCreateVoiceForUserWitoutFile(api, alias,text);
            }
            else {
                call = RetrofitClass.getInstance().getWebRequestsInstance().hitCreateVoiceForUser(api, alias, fileToUpload, text);
            }
        }
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 shows the first server message and calls onResume directly on the
                    // host activity. The host is treated as Audios, or otherwise as VoiceListing.
                    // The dialog then closes.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(getActivity(), "" + response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                        if (getActivity() instanceof Audios) {
                            ((Audios) getActivity()).onResume();
                        } else {
                            ((VoiceListing) getActivity()).onResume();
                        }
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
                    // Non-2xx HTTP replies reach this branch, and they never read the body.
                    Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or parsing failures keep the form open so the user can try again.
                Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }


    /**
     * Requests the server list with the saved session id. A status-1 reply reveals llMain, stores
     * the servers and then runs init followed by clickListeners. Every branch that runs after the
     * activity check dismisses the progress dialog passed in.
     */
    public void getServers(ProgressDialog pd, View view) {
        Call<CreateMaskModel> call = RetrofitClass.getInstance().getWebRequestsInstance().getMasksListFromServer(loginResponse.getUser().getApiSessionId());
        call.enqueue(new Callback<CreateMaskModel>() {
            @Override
            public void onResponse(Call<CreateMaskModel> call, Response<CreateMaskModel> response) {
                // A null activity means the fragment has detached, so the reply is dropped before
                // any views or toasts are touched.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        view.findViewById(R.id.llMain).setVisibility(View.VISIBLE);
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
                // A failure after the fragment has detached is dropped without a toast or
                // dismissing the progress dialog.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }


}
