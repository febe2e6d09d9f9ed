/*
 * Lets a user send one text, unicode or voice message to every recipient listed in a file, which
 * comes either from local storage or from files already on the server. A local file is split by
 * uploadFileToServer into 1 MiB parts. sendToServer uploads the parts one after another, passing
 * along the path each response returns, and the last response calls hitSendSingleSMS. A server
 * file goes straight to hitSendSingleSMSWithServerFile by its id. Both return a key that
 * showProgressRoute polls until processing ends; counterDialog then shows the cost, and its
 * Confirm calls sendSMS. Listeners fill shared fields that these methods read when Send is tapped.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.drameren.lifetimesms.Adapters.FileToSMSFilesSpinnerAdapter;
import co.drameren.lifetimesms.Adapters.SpinnerAdapter;
import co.drameren.lifetimesms.Adapters.SpinnerAdapterLanguages;
import co.drameren.lifetimesms.Adapters.SpinnerAdapterVoices;
import co.drameren.lifetimesms.Adapters.TemplatesSpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Libs.switchdatetime.SwitchDateTimeDialogFragment;
import co.drameren.lifetimesms.Models.FileUploadResponse;
import co.drameren.lifetimesms.Models.FileUploaderRespose;
import co.drameren.lifetimesms.Models.FinalHitResponse;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.Template;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.codekidlabs.storagechooser.StorageChooser;
import com.google.gson.Gson;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Menu item clicks are handled by listeners attached straight to the item views in setMenus; the
 * two interface call methods hold no menu logic.
 */
public class FileToSms extends BaseActivity implements DroppyMenuPopup.OnDismissCallback, DroppyClickCallbackInterface {
    ImageView ivBack, ivMenu;
    StorageChooser chooser;
    /**
     * One request code serves both storage permissions, so onRequestPermissionsResult cannot tell
     * which one was answered. It simply runs permissionAccess again, which asks for whichever
     * permission is still missing.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * permissionAccess checks these in order: read access first, then write access. The chooser
     * opens only once both are granted.
     */
    String permission1 = Manifest.permission.READ_EXTERNAL_STORAGE;
    String permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    TinyDB tinyDB;
    /**
     * Deserialized in init from the stored login JSON. It supplies the masks, templates, voices,
     * server file list, masking and voice flags, and the session id sent with every request, so it
     * must be set before clickListeners or getSingleSMSData run.
     */
    LoginResponse loginResponse;
    SpinnerAdapter adapter;
    CustomTextView tvDateNTime, tvTermsNCondition, tvCount, tvSelectFile, tvTotalCount, tvMaxCount, tvLeftCount;
    LinearLayout llDateNTime, btnTemplates;
    LinearLayout llLanguages, llVoices, llMessage, llCounts;
    SwitchCompat switchButton, switchLimit, switchFiles;
    SpinnerAdapterLanguages spinnerAdapterLanguages;
    RadioGroup rg, rgFiles;
    RadioButton rbText, rbUnicode, rbVoice, rbLocal, rbAlreadyUploaded;
    AppCompatSpinner spinnerLanguages, spinnerVoices, spinner, spinnerFiles;
    CustomEditText etMessage, etNumber, etStarting, etEnd, etSender;
    /**
     * Polling flag for showProgressRoute. It is true while the worker thread should keep asking
     * for progress. The first response that reports processing finished sets it to false, which
     * ends the loop and stops later overlapping responses from opening a second summary.
     */
    Boolean ignore = true;
    /**
     * Send-time state written by listeners. mask is the sender name; type is "text", "unicode" or
     * "voice"; dateNTime is the picked time as dd-MM-yyyy HH:mm:ss; voiceId is the chosen voice id
     * as text. An empty string means nothing is chosen, and every validation tests isEmpty.
     */
    String mask = "", type = "", dateNTime = "", voiceId = "";
    CustomButton btnSend;
    /**
     * Mirrors switchButton, but the validation code reads switchButton.isChecked() directly rather
     * than this field.
     */
    Boolean schedule = false;
    LinearLayout llSelectFile, llLimit;
    /**
     * Optional recipient range for the send, empty while the limit switch is off. The send methods
     * read both edit texts again while llLimit is visible, because the switch listener copies them
     * only at the moment it is turned on, when they are usually still empty.
     */
    String start = "", end = "";
    DroppyMenuPopup droppyMenu;
    /**
     * Message of the template last selected in the templates dialog spinner; Confirm copies it
     * into the message box.
     */
    String template = "";
    /**
     * Progress dialog of the current stage. Each stage (upload, processing, sending) reassigns it,
     * and the network callbacks dismiss whatever it holds when they run.
     */
    ProgressDialog pd;
    /**
     * Extensions given to the chooser's custom filter in init, so only txt, xlsx, xls and csv
     * files can be picked.
     */
    ArrayList<String> formats = new ArrayList<>();
    /**
     * Absolute path of the picked local file. The chooser's select listener sets it and
     * uploadFileToServer splits that file; it stays empty until a file is picked.
     */
    String filePath = "";
    /**
     * Either "local" or "server", switched by switchFiles. btnSend uses it to choose between the
     * upload flow and the server-file flow.
     */
    String fileSelection = "local";
    /**
     * Id, as text, of the server file chosen in spinnerFiles; it is read only in server mode and
     * sent in place of a path.
     */
    String existing_file = "";
    Uri fileUri = null;
    /**
     * Characters that countMessage weighs double: each one adds one extra unit to the weighted
     * length on top of its own character.
     */
    Set<Character> specialChars = new HashSet<>();
    /**
     * Part count last computed by countMessage. It is reset to 1 when the type changes and keeps
     * its old value when the weighted length is beyond every level.
     */
    int msgs = 1;

    /**
     * Weighted characters allowed in total: 612 for text, 335 for unicode. For text this equals
     * level1 + level2 + level3 + level4; for unicode it is that sum plus level5.
     */
    int maxLen = 612;

    /**
     * Capacity of each successive part. Text uses 160, 146, 153, 153, so the cumulative limits are
     * 160, 306, 459, 612. Unicode sets 70, 64, 67, 67 and keeps level5 at 67, giving 70, 134, 201,
     * 268, 335.
     */
    int level1 = 160, level2 = 146, level3 = 153, level4 = 153, level5 = 67;
    /**
     * Loaded from an asset in init and applied to the switch and radio buttons, including the
     * file-source buttons set up later in getSingleSMSData.
     */
    Typeface font;

    /**
     * Order matters here. init finds the views and builds the chooser, then clickListeners and
     * getSingleSMSData attach listeners to those views. The chooser's select listener can only be
     * set after init has built the chooser.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity is in front, so it does not sleep during a
        // multi-part upload or the progress polling.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_file_to_sms);
        getSupportActionBar().hide();
        init();
        clickListeners();
        getSingleSMSData();
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                Log.e("SELECTED_PATH", path);
                filePath = path;
                // Built from the same path for the log below.
                fileUri = Uri.fromFile(new File(path));
                Log.e("SELECTED_URI", fileUri + "");
                tvSelectFile.setText("" + new File(path).getName());
            }
        });
    }

    /**
     * Looks up views, sets starting counters for text mode and fills the special character set. It
     * then matches the panels to the radio group's initial choice, builds the file chooser, and
     * attaches the file-pick, menu and counting listeners.
     */
    private void init() {
        font = Typeface.createFromAsset(getAssets(), "Telenor.otf");

        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        spinner = findViewById(R.id.spinner);
        etSender = findViewById(R.id.etSender);

        switchButton = findViewById(R.id.switchButton);
        switchButton.setTypeface(font);
        tvDateNTime = findViewById(R.id.tvDateNTime);
        llDateNTime = findViewById(R.id.llDateNTime);
        tvTotalCount = findViewById(R.id.tvTotalCount);
        tvLeftCount = findViewById(R.id.tvLeftCount);
        tvMaxCount = findViewById(R.id.tvMaxCount);
        tvCount = findViewById(R.id.tvCount);

        // Starting counters for an empty text-mode message: no characters, 160 left in the first
        // part, 612 left overall, and a part count of 0. The first edit makes countMessage show 1.
        tvTotalCount.setText("0");
        tvLeftCount.setText("160");
        tvMaxCount.setText("612");
        tvCount.setText("0");

        // A HashSet keeps one entry per character, so adding '[' and ']' twice still leaves nine
        // distinct specials.
        specialChars.add('[');
        specialChars.add('{');
        specialChars.add('}');
        specialChars.add('€');
        specialChars.add('~');
        specialChars.add('^');
        specialChars.add('[');
        specialChars.add(']');
        specialChars.add('|');
        specialChars.add(']');
        specialChars.add('\\');

        spinnerLanguages = findViewById(R.id.spinnerLanguages);
        spinnerVoices = findViewById(R.id.spinnerVoices);
        etMessage = findViewById(R.id.etMessage);
        rg = findViewById(R.id.rg);
        rbText = findViewById(R.id.rbText);
        rbText.setTypeface(font);
        rbUnicode = findViewById(R.id.rbUnicode);
        rbUnicode.setTypeface(font);
        rbVoice = findViewById(R.id.rbVoice);
        rbVoice.setTypeface(font);
        llLanguages = findViewById(R.id.llLanguages);
        llMessage = findViewById(R.id.llMessage);
        llCounts = findViewById(R.id.llCounts);
        llVoices = findViewById(R.id.llVoices);
        tvTermsNCondition = findViewById(R.id.tvTermsNCondition);
        btnTemplates = findViewById(R.id.btnTemplates);
        etNumber = findViewById(R.id.etNumber);
        // Only visibility and type follow the layout's initial choice here. maxLen and the level
        // fields keep their text-mode starting values until the group's change listener runs. If
        // no button is checked, type stays empty.
        if (rg.getCheckedRadioButtonId() == rbText.getId()) {
            llMessage.setVisibility(View.VISIBLE);
            llCounts.setVisibility(View.VISIBLE);
            llLanguages.setVisibility(View.GONE);
            llVoices.setVisibility(View.GONE);
            type = "text";
        } else if (rg.getCheckedRadioButtonId() == rbUnicode.getId()) {
            llMessage.setVisibility(View.VISIBLE);
            llCounts.setVisibility(View.VISIBLE);
            llLanguages.setVisibility(View.VISIBLE);
            llVoices.setVisibility(View.GONE);
            type = "unicode";
        } else if (rg.getCheckedRadioButtonId() == rbVoice.getId()) {
            llMessage.setVisibility(View.GONE);
            llCounts.setVisibility(View.GONE);
            llLanguages.setVisibility(View.GONE);
            llVoices.setVisibility(View.VISIBLE);
            type = "voice";
        }
        // Used only as the chooser filter; a file's content is never checked against its extension
        // here.
        formats.add("txt");
        formats.add("xlsx");
        formats.add("xls");
        formats.add("csv");

        // File mode with a single selection, filtered by formats, with custom paths allowed. It
        // uses the framework fragment manager, not the support one the date picker uses.
        chooser = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .customFilter(formats)
                .build();

        btnSend = findViewById(R.id.btnSend);
        switchLimit = findViewById(R.id.switchLimit);
        llLimit = findViewById(R.id.llLimit);
        etStarting = findViewById(R.id.etStartLimit);
        etEnd = findViewById(R.id.etEmnLimit);
        llSelectFile = findViewById(R.id.llSelectFile);
        tvSelectFile = findViewById(R.id.tvSelectFile);
        tvSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 1000 ms of the last accepted tap is ignored, so a quick double tap
                // opens only one chooser or one permission request.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // From API 23, storage access is a runtime permission and goes through
                // permissionAccess; on older versions it is granted at install, so the chooser
                // opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionAccess();
                } else {
                    chooser.show();
                }
            }
        });
        ivMenu = findViewById(R.id.ivMenu);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, so its row listeners are attached afresh each
                // time.
                setMenus(ivMenu);
            }
        });
        switchFiles = findViewById(R.id.switchFiles);

        // Recounts after each edit. Type "text" uses the text rules; every other value, including
        // "voice" and an empty type, uses the unicode rules.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (type.equals("text")){
                    countMessage(SingleSMS.TextType.TEXT, s.toString());
                }else{
                    countMessage(SingleSMS.TextType.UNICODE, s.toString());
                }
            }
        });
    }

    /**
     * Builds the options popup from one custom layout, then wires its four rows. In each row the
     * container, icon and label all download the same archive, for txt, csv, xls and xlsx in that
     * order, and close the popup with an animation.
     */
    private void setMenus(ImageView ivMenu) {
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(this, ivMenu);
        droppyBuilder.addMenuItem(new DroppyMenuCustomItem(R.layout.menue_layout))
                .addSeparator()
                .setOnDismissCallback(this)
                .setOnClick(this)
                .setPopupAnimation(new DroppyFadeInAnimation())
                .triggerOnAnchorClick(false);
        droppyMenu = droppyBuilder.build();
        droppyMenu.show();
        // The row views live inside the popup's own view, so they are looked up there; the
        // activity's findViewById would not find them.
        LinearLayout ll = droppyMenu.getMenuView().findViewById(R.id.ll1);
        ll.setOnClickListener(view -> {
            Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/txt-file.rar", this);
            droppyMenu.dismiss(true);
        });
        ImageView iv = droppyMenu.getMenuView().findViewById(R.id.iv1);
        iv.setOnClickListener(view -> {
            Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/txt-file.rar", this);
            droppyMenu.dismiss(true);
        });
        CustomTextView tv = droppyMenu.getMenuView().findViewById(R.id.tv1);
        tv.setOnClickListener(view -> {
            Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/txt-file.rar", this);
            droppyMenu.dismiss(true);
        });

        // Second row: the csv archive, with the same three views sharing one action.
        LinearLayout ll2 = droppyMenu.getMenuView().findViewById(R.id.ll2);
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/csv-file.rar", FileToSms.this);
                droppyMenu.dismiss(true);
            }
        });
        ImageView iv2 = droppyMenu.getMenuView().findViewById(R.id.iv2);
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/csv-file.rar", FileToSms.this);
                droppyMenu.dismiss(true);
            }
        });
        CustomTextView tv2 = droppyMenu.getMenuView().findViewById(R.id.tv2);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/csv-file.rar", FileToSms.this);
                droppyMenu.dismiss(true);
            }
        });

        // Third row: the xls archive.
        LinearLayout ll3 = droppyMenu.getMenuView().findViewById(R.id.ll3);
        ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/xls-file.rar", FileToSms.this);
                droppyMenu.dismiss(true);
            }
        });
        ImageView iv3 = droppyMenu.getMenuView().findViewById(R.id.iv3);
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/xls-file.rar", FileToSms.this);
                droppyMenu.dismiss(true);
            }
        });
        CustomTextView tv3 = droppyMenu.getMenuView().findViewById(R.id.tv3);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/xls-file.rar", FileToSms.this);
                droppyMenu.dismiss(true);
            }
        });

        // Fourth row: the xlsx archive.
        LinearLayout ll4 = droppyMenu.getMenuView().findViewById(R.id.ll4);
        ll4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/xlsx-file.rar", FileToSms.this);
                droppyMenu.dismiss(true);
            }
        });
        ImageView iv4 = droppyMenu.getMenuView().findViewById(R.id.iv4);
        iv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/xlsx-file.rar", FileToSms.this);
                droppyMenu.dismiss(true);
            }
        });
        CustomTextView tv4 = droppyMenu.getMenuView().findViewById(R.id.tv4);
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.downloadFile("http://files.example/public/asset/files/downloads/file_to_sms/xlsx-file.rar", FileToSms.this);
                droppyMenu.dismiss(true);
            }
        });
    }

    @Override
    public void call() {

    }

    /**
     * Asks for at most one permission per call. With nothing granted, the first tap requests read
     * access. Once that is granted, the result handler calls back here and write access is
     * requested. After that grant, the next call opens the chooser.
     */
    private void permissionAccess() {
        if (!checkPermission(permission1)) {
            Log.e("TAG", permission1);
            requestPermission(permission1);
        }else {
            if (!checkPermission(permission2)){
                Log.e("TAG", permission2);
                requestPermission(permission2);
            }else {
                chooser.show();
            }
        }
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    private boolean checkPermission(String storagePermissionR) {
        return ContextCompat.checkSelfPermission(this, storagePermissionR) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks again before asking; if the permission is already granted, only a log line is written
     * and no system dialog appears.
     */
    private void requestPermission(String storagePermissionR) {
        if (ContextCompat.checkSelfPermission(this, storagePermissionR) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{storagePermissionR},
                    PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    /**
     * Only request code 1 is handled. A granted first result goes back into permissionAccess,
     * which asks for the next permission or opens the chooser. A denial, or an empty result when
     * the request is interrupted, shows a long toast and leaves the chooser closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                Log.e("TAG", "val " + (grantResults.length > 0 ? grantResults[0] : ""));
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    permissionAccess();
                } else {
                    Toast.makeText(this, "The app was not allowed permission. Hence, it cannot "
                            + "function properly. Please consider granting it this permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
        // The result is passed on to the superclass for every request code, handled or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Attaches the back, schedule, terms, message-count, send and range listeners. It depends on
     * the views that init has already found.
     */
    private void clickListeners() {
        ivBack.setOnClickListener(view -> {
            finish();
        });
        tvDateNTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });
        // Turning scheduling off clears dateNTime so an old time is not sent. Turning it on only
        // shows the row; a time must still be picked through tvDateNTime.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llDateNTime.setVisibility(View.VISIBLE);
                    schedule = true;
                } else {
                    llDateNTime.setVisibility(View.GONE);
                    schedule = false;
                    dateNTime = "";
                }
            }
        });
        tvTermsNCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web address in whichever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")));
            }
        });
        // Second watcher on the same box. tvMaxCount becomes 612 minus the raw length, and tvCount
        // becomes length / 160 + 1, so 161 characters give 2. Because onTextChanged runs before
        // afterTextChanged, the watcher added in init then overwrites both views with weighted
        // figures from countMessage.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvMaxCount.setText(getRemainingCharactersLength(etMessage, 612) + "");
                int pageCount = etMessage.getText().length() / 160;
                Log.e("x", pageCount + "");
                tvCount.setText((pageCount + 1) + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // With open masking, the sender is read from the edit text at tap time; otherwise mask
        // comes from the spinner listener. The checks run in order: mask, file, the message or
        // voice for the chosen type, then the schedule time. The first failure shows a toast and
        // nothing is sent.
        btnSend.setOnClickListener(view -> {
            if (loginResponse.getOpenMasking() == 1) {
                mask = etSender.getText().toString();
            }
            Log.e("File Selection", fileSelection);
            // A server file needs only a chosen id; its request goes out without any upload.
            if (fileSelection.equals("server")) {
                if (mask.isEmpty()) {
                    Toast.makeText(this, "Please Select any Mask name of type a sender name", Toast.LENGTH_SHORT).show();
                } else if (existing_file.isEmpty()) {
                    Toast.makeText(this, "Please select file", Toast.LENGTH_SHORT).show();
                } else {
                    // Text and unicode both need a non-empty message; voice needs a chosen voice
                    // instead.
                    if (type.equalsIgnoreCase("text")) {
                        if (etMessage.getText().toString().isEmpty()) {
                            Toast.makeText(this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                                    "off schedule message", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && !dateNTime.isEmpty()) {
                            // The last two branches both send, so once the empty-message and
                            // missing-time checks pass, the request always goes out.
                            hitSendSingleSMSWithServerFile();
                        } else if (!switchButton.isChecked()) {
                            hitSendSingleSMSWithServerFile();
                        }
                    } else if (type.equalsIgnoreCase("unicode")) {
                        if (etMessage.getText().toString().isEmpty()) {
                            Toast.makeText(this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                                    "off schedule message", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && !dateNTime.isEmpty()) {
                            hitSendSingleSMSWithServerFile();
                        } else if (!switchButton.isChecked()) {
                            hitSendSingleSMSWithServerFile();
                        }
                    } else if (type.equalsIgnoreCase("voice")) {
                        // Voice sends do not look at the message box at all.
                        if (voiceId.isEmpty()) {
                            Toast.makeText(this, "Select a valid voice.", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                                    "off schedule message", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && !dateNTime.isEmpty()) {
                            hitSendSingleSMSWithServerFile();
                        } else if (!switchButton.isChecked()) {
                            hitSendSingleSMSWithServerFile();
                        }
                    }
                }
            } else if (fileSelection.equals("local")) {
                // Local mode: the file is uploaded in parts first, and the send itself happens in
                // hitSendSingleSMS after the last part is accepted.
                if (mask.isEmpty()) {
                    Toast.makeText(this, "Please Select any Mask name of type a sender name", Toast.LENGTH_SHORT).show();
                } else if (!switchFiles.isChecked() && filePath.isEmpty()) {
                    Toast.makeText(this, "Please select file", Toast.LENGTH_SHORT).show();
                } else {
                    if (type.equalsIgnoreCase("text")) {
                        if (etMessage.getText().toString().isEmpty()) {
                            Toast.makeText(this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                                    "off schedule message", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && !dateNTime.isEmpty()) {
                            // uploadFileToServer returns before the upload finishes; the actual
                            // send runs from the callback of the last part.
                            uploadFileToServer();
                        } else if (!switchButton.isChecked()) {
                            uploadFileToServer();
                        }
                    } else if (type.equalsIgnoreCase("unicode")) {
                        if (etMessage.getText().toString().isEmpty()) {
                            Toast.makeText(this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                                    "off schedule message", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && !dateNTime.isEmpty()) {
                            uploadFileToServer();
                        } else if (!switchButton.isChecked()) {
                            uploadFileToServer();
                        }
                    } else if (type.equalsIgnoreCase("voice")) {
                        if (voiceId.isEmpty()) {
                            Toast.makeText(this, "Select a valid voice.", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                                    "off schedule message", Toast.LENGTH_SHORT).show();
                        } else if (switchButton.isChecked() && !dateNTime.isEmpty()) {
                            uploadFileToServer();
                        } else if (!switchButton.isChecked()) {
                            uploadFileToServer();
                        }
                    }
                }
            } else {
                Toast.makeText(this, "Please select local or server file.", Toast.LENGTH_SHORT).show();
            }
        });
        // Turning the limit on shows the range inputs and copies their current text. Turning it
        // off hides them and clears start and end, so no range is sent.
        switchLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llLimit.setVisibility(View.VISIBLE);
                    start = etStarting.getText().toString();
                    end = etEnd.getText().toString();
                } else {
                    llLimit.setVisibility(View.GONE);
                    start = "";
                    end = "";
                }
            }
        });
    }

    /**
     * Raw characters left out of maxLength, with no weighting. The result goes negative past the
     * limit: 700 characters against 612 gives -88.
     */
    public int getRemainingCharactersLength(CustomEditText editText, int maxLength) {
        int remaining = maxLength - editText.getText().length();
        return remaining;
    }

    /**
     * Remainder that is never negative when y is positive. mod(-3, 5): -3 % 5 is -3, plus 5 gives
     * 2; mod(7, 5) stays 2.
     */
    private int mod(int x, int y) {
        int result = x % y;
        return result < 0 ? result + y : result;
    }

    /**
     * Shows a dialog that cannot be dismissed from outside, with a templates spinner. Each
     * selection stores that entry's message in template. Confirm writes it into editText, which
     * replaces the box's content and fires its watchers; the cross and Cancel close the dialog
     * without changes.
     */
    public void templatesDialogBox(ArrayList<Template> arrTemplates, CustomEditText editText) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_templates);
        dialog.setCancelable(false);

        // A local spinner for the dialog; inside this method it hides the activity's mask spinner
        // field of the same name.
        AppCompatSpinner spinner = dialog.findViewById(R.id.spinnerTemplates);
        CustomTextView tvConfirm, tvCancel;

        TemplatesSpinnerAdapter templatesSpinnerAdapter = new TemplatesSpinnerAdapter(this, R.layout.custom_spinner_item, arrTemplates);

        tvConfirm = dialog.findViewById(R.id.tvConfirm);
        tvCancel = dialog.findViewById(R.id.tvCancel);
        ImageView ivCross = dialog.findViewById(R.id.ivCross);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        spinner.setAdapter(templatesSpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the placeholder added in getSingleSMSData, so the opening selection
                // reads that entry's message.
                template = arrTemplates.get(position).getMessage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                template = "";
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText(template);
                dialog.dismiss();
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
     * Opens the date-time picker on its calendar view in 24-hour mode, defaulting to now. Now is
     * also the earliest allowed choice, so a past time cannot be picked, and the latest date is
     * fixed in the code.
     */
    private void showDatePickerDialog() {
        final SwitchDateTimeDialogFragment dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                "Select Date and Time",
                "Confirm",
                "Cancel"
        );
        final Calendar calendar = Calendar.getInstance();
        dateTimeFragment.startAtCalendarView();
        dateTimeFragment.set24HoursMode(true);
        dateTimeFragment.setMinimumDateTime(calendar.getTime());
        dateTimeFragment.setMaximumDateTime(new GregorianCalendar(2050, Calendar.DECEMBER, 31).getTime());
        dateTimeFragment.setDefaultDateTime(calendar.getTime());
        // If the month-and-day header format is rejected, the error is logged and the picker keeps
        // its own format.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            dateTimeFragment.setSimpleDateMonthAndDayFormat(simpleDateFormat);
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            Log.e("Date", e.getMessage());
        }
        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            // Stores the pick as dd-MM-yyyy HH:mm:ss, for example a time part of 21:05:00, in both
            // the label and dateNTime, which the send request carries.
            @Override
            public void onPositiveButtonClick(Date date) {
                DateFormat df = new DateFormat();
                String time = df.format("dd-MM-yyyy HH:mm:ss", date) + "";
                Log.e("time", time);
                tvDateNTime.setText(time);
                dateNTime = time;
            }

            // Cancel clears the label and dateNTime, so a scheduled send is blocked until a new
            // time is picked.
            @Override
            public void onNegativeButtonClick(Date date) {
                tvDateNTime.setText("");
                tvDateNTime.setHint("Add Date and Time");
                dateNTime = "";
            }
        });
        dateTimeFragment.show(getSupportFragmentManager(), "dialog_time");
    }

    /**
     * Despite the name, makes no request. It wires everything that depends on loginResponse: the
     * sender source, type radio group, templates button, voices spinner, and the local/server file
     * switch with its list. It starts in local mode.
     */
    public void getSingleSMSData() {
        // Open masking 0 means the sender must be one of the allowed masks. Otherwise it is typed,
        // and mask is read here and again when Send is tapped.
        if (loginResponse.getOpenMasking() == 0) {
            spinner.setVisibility(View.VISIBLE);
            etSender.setVisibility(View.GONE);
            adapter = new SpinnerAdapter(FileToSms.this, R.layout.custom_spinner_item, loginResponse.getMasks());
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The mask follows the spinner position in the same list the adapter shows.
                    mask = loginResponse.getMasks().get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    mask = "";
                }
            });
        } else {
            spinner.setVisibility(View.GONE);
            etSender.setVisibility(View.VISIBLE);
            mask = etSender.getText().toString();
        }
        // Each type change resets msgs, loads that type's capacities and recounts the current text
        // straight away, so the counters match the new mode without waiting for an edit.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rbText.getId()) {
                llMessage.setVisibility(View.VISIBLE);
                llCounts.setVisibility(View.VISIBLE);
                llLanguages.setVisibility(View.GONE);
                llVoices.setVisibility(View.GONE);
                type = "text";
                msgs = 1;

                // Set required variables
                maxLen = 612;
                level1 = 160;
                level2 = 146;
                level3 = 153;
                level4 = 153;

                countMessage(SingleSMS.TextType.TEXT, etMessage.getText().toString());
            } else if (checkedId == rbUnicode.getId()) {
                llMessage.setVisibility(View.VISIBLE);
                llCounts.setVisibility(View.VISIBLE);
                llLanguages.setVisibility(View.VISIBLE);
                llVoices.setVisibility(View.GONE);
                type = "unicode";

                // Only one language entry is offered, and its listener changes no state.
                ArrayList<String> arrLangs = new ArrayList<>();
                arrLangs.add("Urdu");
                spinnerAdapterLanguages = new SpinnerAdapterLanguages(FileToSms.this, R.layout.custom_spinner_item, arrLangs);
                spinnerLanguages.setAdapter(spinnerAdapterLanguages);
                spinnerLanguages.setOnItemSelectedListener(new FileToSmsLanguageListener(this));

                msgs = 1;

                // Set required variables
                maxLen = 335;
                level1 = 70;
                level2 = 64;
                level3 = 67;
                level4 = 67;

                countMessage(SingleSMS.TextType.UNICODE, etMessage.getText().toString());
            } else if (checkedId == rbVoice.getId()) {
                // Voice needs the user's voice flag set to 1. Without it, rbVoice is unchecked and
                // a toast is shown, while type, panels and capacities stay as they were.
                if (loginResponse.getUser().getVoiceMessage() == 1) {
                    llMessage.setVisibility(View.GONE);
                    llCounts.setVisibility(View.GONE);
                    llLanguages.setVisibility(View.GONE);
                    llVoices.setVisibility(View.VISIBLE);
                    type = "voice";
                } else {
                    rbVoice.setChecked(false);
                    Toast.makeText(FileToSms.this, "You are not allowed to send voice messages!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // openOptionsMenu is called first. Then a title-only "Select Template" entry is put at
        // index 0 so the spinner opens on a placeholder. With no saved templates, only a toast is
        // shown.
        btnTemplates.setOnClickListener(view -> {
            openOptionsMenu();
            if (loginResponse.getTemplates().size() > 0) {
                ArrayList<Template> arrTemplates = new ArrayList<>();
                Template template = new Template();
                template.setTitle("Select Template");
                arrTemplates.add(template);
                arrTemplates.addAll(loginResponse.getTemplates());
                templatesDialogBox(arrTemplates, etMessage);
            } else {
                Toast.makeText(FileToSms.this, "No Templates are available.", Toast.LENGTH_SHORT).show();
            }
        });
        // voiceId follows the selected position in the voices list, as text. With nothing selected
        // it is empty, and voice sends are blocked.
        SpinnerAdapterVoices spinnerAdapterVoices = new SpinnerAdapterVoices(FileToSms.this, R.layout.custom_spinner_item, loginResponse.getVoices());
        spinnerVoices.setAdapter(spinnerAdapterVoices);
        spinnerVoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                voiceId = loginResponse.getVoices().get(position).getId() + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                voiceId = "";
            }
        });
        // These views are found here rather than in init, and font must already be loaded, so this
        // method has to run after init.
        rgFiles = findViewById(R.id.rgFiles);
        rbLocal = findViewById(R.id.rbLocal);
        rbAlreadyUploaded = findViewById(R.id.rbAlreadyUploaded);
        spinnerFiles = findViewById(R.id.spinnerFiles);
        rbLocal.setTypeface(font);
        rbAlreadyUploaded.setTypeface(font);
        // Local picker visible and server list hidden, matching fileSelection "local".
        tvSelectFile.setVisibility(View.VISIBLE);
        spinnerFiles.setVisibility(View.GONE);
        fileSelection = "local";
        // Initial adapter and listener for server files. Turning switchFiles on replaces both with
        // a fresh adapter and FileToSmsFileListener, which sets existing_file the same way.
        FileToSMSFilesSpinnerAdapter adapter2 = new FileToSMSFilesSpinnerAdapter(this, R.layout.custom_spinner_item, loginResponse.getFileToSmsFiles());
        spinnerFiles.setAdapter(adapter2);
        spinnerFiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                existing_file = loginResponse.getFileToSmsFiles().get(i).getId() + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                existing_file = "";
            }
        });
        // On selects the server list and server mode; off goes back to the local picker. Neither
        // direction clears filePath or existing_file, so an earlier choice is still there if the
        // user switches back.
        switchFiles.setOnCheckedChangeListener((compoundButton1, b) -> {
            if (b) {
                tvSelectFile.setVisibility(View.GONE);
                spinnerFiles.setVisibility(View.VISIBLE);
                fileSelection = "server";
                FileToSMSFilesSpinnerAdapter adapter21 = new FileToSMSFilesSpinnerAdapter(this, R.layout.custom_spinner_item, loginResponse.getFileToSmsFiles());
                spinnerFiles.setAdapter(adapter21);
                spinnerFiles.setOnItemSelectedListener(new FileToSmsFileListener(this));
            } else {
                tvSelectFile.setVisibility(View.VISIBLE);
                fileSelection = "local";
                spinnerFiles.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Final step of the local flow. It is called with the path the server returned for the last
     * uploaded part, and that path goes out as the last field of the request. It repeats btnSend's
     * checks, and each failure closes the dialog and shows a toast.
     */
    public void hitSendSingleSMS(String path) {
        if (llLimit.getVisibility() == View.VISIBLE) {
            start = etStarting.getText().toString();
            end = etEnd.getText().toString();
        }
        // Wrapped once here and shared by all three type branches.
        RequestBody pathB = RequestBody.create(MediaType.parse("multipart/form-data"), path);
        pd = createProgressDialog(FileToSms.this, "Processing file...");
        // show() throws BadTokenException when the activity's window is no longer valid. The
        // exception is swallowed so the rest of the method still runs.
        try {
            pd.show();
        } catch (WindowManager.BadTokenException e) {

        }
        pd.setCancelable(false);
        // Transparent window with the custom processing layout; its text view is then relabelled.
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.progress_dialog_new_processing);
        CustomTextView tv = pd.findViewById(R.id.text);
        tv.setText("Processing File...");
        if (mask.isEmpty()) {
            pd.dismiss();
            Toast.makeText(FileToSms.this, "Please Select any Mask name of type a sender name", Toast.LENGTH_SHORT).show();
        } else if (filePath.isEmpty()) {
            Toast.makeText(this, "Please select file", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        } else {
            if (type.equalsIgnoreCase("text")) {
                String message = etMessage.getText().toString();
                if (message.isEmpty()) {
                    Toast.makeText(this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                    pd.dismiss();
                    Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                            "off schedule message", Toast.LENGTH_SHORT).show();
                } else if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                    // After the two checks above, this condition always holds, so reaching this
                    // branch sends. The session id goes in the userId field.
                    RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
                    File file = new File(filePath);
                    MultipartBody.Part destination = MultipartBody.Part.createFormData("to", file.getName(), RequestBody.create(MediaType.parse("file/*"), file));
                    RequestBody messageB = RequestBody.create(MediaType.parse("multipart/form-data"), message);
                    RequestBody typeB = RequestBody.create(MediaType.parse("multipart/form-data"), type);
                    RequestBody maskB = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
                    // Text and unicode sends leave this slot empty; the voice branch puts the
                    // voice id in the same position of the call.
                    RequestBody resourceIds = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                    RequestBody dateTimeB = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
                    RequestBody startLimit = RequestBody.create(MediaType.parse("multipart/form-data"), start);
                    RequestBody endLimit = RequestBody.create(MediaType.parse("multipart/form-data"), end);
                    // Send is hidden while the request is pending so it cannot be tapped again;
                    // every callback path below shows it again.
                    btnSend.setVisibility(View.GONE);
                    Call<FileUploadResponse> sendFileToSMSCall = RetrofitClass.getInstance().getWebRequestsInstance().hitSendFileToSMS(userId, messageB, typeB, maskB, resourceIds, dateTimeB, startLimit, endLimit, pathB);
                    sendFileToSMSCall.enqueue(new Callback<FileUploadResponse>() {
                        // Status 1 starts progress polling with the returned key. -402 opens the
                        // session-expired dialog, and any other negative status shows the server's
                        // message. A positive status other than 1, or an unsuccessful HTTP
                        // response, only closes the dialog and brings Send back.
                        @Override
                        public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            if (response.isSuccessful()) {
                                if (response.body().getStatus() == 1) {
                                    btnSend.setVisibility(View.VISIBLE);
                                    showProgressRoute(response.body().getKey());
                                } else if (response.body().getStatus() == -402) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    sessionExpiredDialogBox(FileToSms.this, tinyDB);
                                } else if (response.body().getStatus() < 0) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    errorsDialog(response.body().getMessage(), FileToSms.this);
                                }
                            }
                        }

                        // Network or conversion failure: the dialog closes, Send comes back, and a
                        // toast says the server could not be reached.
                        @Override
                        public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                            t.printStackTrace();
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            Toast.makeText(FileToSms.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (type.equalsIgnoreCase("unicode")) {
                // Same as the text branch; only the type field differs, since it carries
                // "unicode".
                String message = etMessage.getText().toString();
                if (message.isEmpty()) {
                    pd.dismiss();
                    Toast.makeText(FileToSms.this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                    pd.dismiss();
                    Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                            "off schedule message", Toast.LENGTH_SHORT).show();
                } else if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                    File file = new File(filePath);
                    MultipartBody.Part destination = MultipartBody.Part.createFormData("to", file.getName(), RequestBody.create(MediaType.parse("file/*"), file));
                    RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
                    RequestBody messageB = RequestBody.create(MediaType.parse("multipart/form-data"), message);
                    RequestBody typeB = RequestBody.create(MediaType.parse("multipart/form-data"), type);
                    RequestBody maskB = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
                    RequestBody resourceIds = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                    RequestBody dateTimeB = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
                    RequestBody startLimit = RequestBody.create(MediaType.parse("multipart/form-data"), start);
                    RequestBody endLimit = RequestBody.create(MediaType.parse("multipart/form-data"), end);
                    btnSend.setVisibility(View.GONE);
                    Call<FileUploadResponse> sendFileToSMSCall = RetrofitClass.getInstance().getWebRequestsInstance().hitSendFileToSMS(userId, messageB, typeB, maskB, resourceIds, dateTimeB, startLimit, endLimit, pathB);
                    sendFileToSMSCall.enqueue(new Callback<FileUploadResponse>() {
                        @Override
                        public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            if (response.isSuccessful()) {
                                if (response.body().getStatus() == 1) {
                                    btnSend.setVisibility(View.VISIBLE);
                                    showProgressRoute(response.body().getKey());
                                } else if (response.body().getStatus() == -402) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    sessionExpiredDialogBox(FileToSms.this, tinyDB);
                                } else if (response.body().getStatus() < 0) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    errorsDialog(response.body().getMessage(), FileToSms.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                            t.printStackTrace();
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            Toast.makeText(FileToSms.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (type.equalsIgnoreCase("voice")) {
                // Voice sends carry an empty message plus the voice id.
                if (voiceId.isEmpty()) {
                    pd.dismiss();
                    Toast.makeText(this, "Select a valid voice.", Toast.LENGTH_SHORT).show();
                } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                    pd.dismiss();
                    Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                            "off schedule message", Toast.LENGTH_SHORT).show();
                } else if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                    File file = new File(filePath);
                    MultipartBody.Part fileB = MultipartBody.Part.createFormData("to", file.getName(), RequestBody.create(MediaType.parse("file/*"), file));
                    RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
                    // Empty message for voice; the voice id below takes the slot that text sends
                    // leave empty.
                    RequestBody messages = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                    RequestBody typeB = RequestBody.create(MediaType.parse("multipart/form-data"), type);
                    RequestBody maskB = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
                    RequestBody voiceIdB = RequestBody.create(MediaType.parse("multipart/form-data"), voiceId);
                    RequestBody dateTimeB = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
                    RequestBody startLimit = RequestBody.create(MediaType.parse("multipart/form-data"), start);
                    RequestBody endLimit = RequestBody.create(MediaType.parse("multipart/form-data"), end);
                    btnSend.setVisibility(View.GONE);
                    Call<FileUploadResponse> sendFileToSMSCall = RetrofitClass.getInstance().getWebRequestsInstance().hitSendFileToSMS(userId, messages, typeB, maskB, voiceIdB, dateTimeB, startLimit, endLimit, pathB);
                    sendFileToSMSCall.enqueue(new Callback<FileUploadResponse>() {
                        @Override
                        public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            if (response.isSuccessful()) {
                                if (response.body().getStatus() == 1) {
                                    btnSend.setVisibility(View.VISIBLE);
                                    showProgressRoute(response.body().getKey());
                                } else if (response.body().getStatus() == -402) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    sessionExpiredDialogBox(FileToSms.this, tinyDB);
                                } else if (response.body().getStatus() < 0) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    errorsDialog(response.body().getMessage(), FileToSms.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                            t.printStackTrace();
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            Toast.makeText(FileToSms.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Server-file flow. It sends the chosen server file id in place of a path, so nothing is
     * uploaded. It uses a plain ProgressDialog labelled "Checking File...", repeats btnSend's
     * checks and, on success, starts the same polling as the local flow.
     */
    public void hitSendSingleSMSWithServerFile() {
        if (llLimit.getVisibility() == View.VISIBLE) {
            start = etStarting.getText().toString();
            end = etEnd.getText().toString();
        }
        pd = new ProgressDialog(FileToSms.this);
        try {
            pd.show();
        } catch (WindowManager.BadTokenException e) {

        }
        pd.setCancelable(false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.progress_dialog_new_processing);
        CustomTextView tv = pd.findViewById(R.id.text);
        tv.setText("Checking File...");
        // Only the mask and file checks close the dialog before returning.
        if (mask.isEmpty()) {
            Toast.makeText(FileToSms.this, "Please Select any Mask name of type a sender name", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        } else if (existing_file.isEmpty()) {
            Toast.makeText(this, "Please select file", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        } else {
            if (type.equalsIgnoreCase("text")) {
                String message = etMessage.getText().toString();
                if (message.isEmpty()) {
                    Toast.makeText(FileToSms.this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                    Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                            "off schedule message", Toast.LENGTH_SHORT).show();
                } else if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                    RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
                    File file = new File(filePath);
                    // The server file id goes in the path field of hitSendFileToSMSFromServerFile.
                    RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), existing_file);
                    RequestBody messageB = RequestBody.create(MediaType.parse("multipart/form-data"), message);
                    RequestBody typeB = RequestBody.create(MediaType.parse("multipart/form-data"), type);
                    RequestBody maskB = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
                    RequestBody resourceIds = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                    RequestBody dateTimeB = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
                    RequestBody startLimit = RequestBody.create(MediaType.parse("multipart/form-data"), start);
                    RequestBody endLimit = RequestBody.create(MediaType.parse("multipart/form-data"), end);
                    btnSend.setVisibility(View.GONE);
                    Call<FileUploadResponse> sendFileToSMSCall = RetrofitClass.getInstance().getWebRequestsInstance().hitSendFileToSMSFromServerFile(userId, path, messageB, typeB, maskB, resourceIds, dateTimeB, startLimit, endLimit);
                    // The percentage loop uses the size in KB of whatever local file filePath
                    // names; with no such file the length is 0 and the loop is skipped. For 4 KB
                    // it writes 0, 25, 50 and 75 percent in turn, all synchronously before the
                    // call is queued.
                    long fileSizeInKB = file.length() / 1024;
                    int tV = Integer.parseInt(String.valueOf(fileSizeInKB));
                    int count = 0;
                    for (int i = 0; i < fileSizeInKB; i++) {
                        float p = ((float) count / (float) tV) * 100;
                        tv.setText("Uploading File... " + (int) p + "%");
                        count++;
                    }
                    sendFileToSMSCall.enqueue(new Callback<FileUploadResponse>() {
                        @Override
                        public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            if (response.isSuccessful()) {
                                // Same outcomes as in hitSendSingleSMS: status 1 polls with the
                                // key, while -402 and other negative statuses show their dialogs.
                                if (response.body().getStatus() == 1) {
                                    btnSend.setVisibility(View.VISIBLE);
                                    pd.dismiss();
                                    showProgressRoute(response.body().getKey());
                                } else if (response.body().getStatus() == -402) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    sessionExpiredDialogBox(FileToSms.this, tinyDB);
                                } else if (response.body().getStatus() < 0) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    errorsDialog(response.body().getMessage(), FileToSms.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                            t.printStackTrace();
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            Toast.makeText(FileToSms.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (type.equalsIgnoreCase("unicode")) {
                // Mirrors the text branch, with type "unicode".
                String message = etMessage.getText().toString();
                if (message.isEmpty()) {
                    Toast.makeText(FileToSms.this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                    Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                            "off schedule message", Toast.LENGTH_SHORT).show();
                } else if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                    File file = new File(filePath);
                    RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
                    RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), existing_file);
                    RequestBody messageB = RequestBody.create(MediaType.parse("multipart/form-data"), message);
                    RequestBody typeB = RequestBody.create(MediaType.parse("multipart/form-data"), type);
                    RequestBody maskB = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
                    RequestBody resourceIds = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                    RequestBody dateTimeB = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
                    RequestBody startLimit = RequestBody.create(MediaType.parse("multipart/form-data"), start);
                    RequestBody endLimit = RequestBody.create(MediaType.parse("multipart/form-data"), end);
                    btnSend.setVisibility(View.GONE);
                    Call<FileUploadResponse> sendFileToSMSCall = RetrofitClass.getInstance().getWebRequestsInstance().hitSendFileToSMSFromServerFile(userId, path, messageB, typeB, maskB, resourceIds, dateTimeB, startLimit, endLimit);
                    long fileSizeInKB = file.length() / 1024;
                    int tV = Integer.parseInt(String.valueOf(fileSizeInKB));
                    int count = 0;
                    for (int i = 0; i < fileSizeInKB; i++) {
                        float p = ((float) count / (float) tV) * 100;
                        tv.setText("Uploading File... " + (int) p + "%");
                        count++;
                    }
                    sendFileToSMSCall.enqueue(new Callback<FileUploadResponse>() {
                        @Override
                        public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            if (response.isSuccessful()) {
                                if (response.body().getStatus() == 1) {
                                    btnSend.setVisibility(View.VISIBLE);
                                    pd.dismiss();
                                    showProgressRoute(response.body().getKey());
                                } else if (response.body().getStatus() == -402) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    sessionExpiredDialogBox(FileToSms.this, tinyDB);
                                } else if (response.body().getStatus() < 0) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    errorsDialog(response.body().getMessage(), FileToSms.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                            t.printStackTrace();
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            Toast.makeText(FileToSms.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (type.equalsIgnoreCase("voice")) {
                // Voice: an empty message, and the voice id in the slot that text sends leave
                // empty.
                if (voiceId.isEmpty()) {
                    Toast.makeText(this, "Select a valid voice.", Toast.LENGTH_SHORT).show();
                } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                    Toast.makeText(this, "Please Select Date and Time to schedule or turn " +
                            "off schedule message", Toast.LENGTH_SHORT).show();
                } else if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                    File file = new File(filePath);
                    RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
                    RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), existing_file);
                    RequestBody messages = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                    RequestBody typeB = RequestBody.create(MediaType.parse("multipart/form-data"), type);
                    RequestBody maskB = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
                    RequestBody voiceIdB = RequestBody.create(MediaType.parse("multipart/form-data"), voiceId);
                    RequestBody dateTimeB = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
                    RequestBody startLimit = RequestBody.create(MediaType.parse("multipart/form-data"), start);
                    RequestBody endLimit = RequestBody.create(MediaType.parse("multipart/form-data"), end);
                    btnSend.setVisibility(View.GONE);
                    // Same endpoint; the voice id takes the place of resourceIds.
                    Call<FileUploadResponse> sendFileToSMSCall = RetrofitClass.getInstance().getWebRequestsInstance().hitSendFileToSMSFromServerFile(userId, path, messages, typeB, maskB, voiceIdB, dateTimeB, startLimit, endLimit);
                    long fileSizeInKB = file.length() / 1024;
                    int tV = Integer.parseInt(String.valueOf(fileSizeInKB));
                    int count = 0;
                    for (int i = 0; i < fileSizeInKB; i++) {
                        float p = ((float) count / (float) tV) * 100;
                        tv.setText("Uploading File... " + (int) p + "%");
                        count++;
                    }
                    sendFileToSMSCall.enqueue(new Callback<FileUploadResponse>() {
                        @Override
                        public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            if (response.isSuccessful()) {
                                if (response.body().getStatus() == 1) {
                                    btnSend.setVisibility(View.VISIBLE);
                                    pd.dismiss();
                                    showProgressRoute(response.body().getKey());
                                } else if (response.body().getStatus() == -402) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    sessionExpiredDialogBox(FileToSms.this, tinyDB);
                                } else if (response.body().getStatus() < 0) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    errorsDialog(response.body().getMessage(), FileToSms.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                            t.printStackTrace();
                            pd.dismiss();
                            btnSend.setVisibility(View.VISIBLE);
                            Toast.makeText(FileToSms.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Cost summary for the processed file: recipients, message count, cost and remaining balance.
     * Confirm closes the dialog and sends with the same key; Cancel only closes it.
     */
    private void counterDialog(Response<FileUploadResponse> response) {
        // The summary dialog cannot be dismissed from outside; only Confirm or Cancel closes it.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_counter);
        dialog.setCancelable(false);

        CustomTextView tvConfirm, tvCancel, tvRecipient, tvMessageCount, tvCost, tvRemainingBalance;

        tvConfirm = dialog.findViewById(R.id.tvConfirm);
        tvCancel = dialog.findViewById(R.id.tvCancel);
        tvRecipient = dialog.findViewById(R.id.tvRecipient);
        tvMessageCount = dialog.findViewById(R.id.tvMessageCount);
        tvCost = dialog.findViewById(R.id.tvCost);
        tvRemainingBalance = dialog.findViewById(R.id.tvRemainingBalance);

        // The figures come from the final progress response: recipient count, message count, cost
        // and the balance left.
        tvRecipient.setText(response.body().getRecipient() + "");
        tvMessageCount.setText(response.body().getMessageCount() + "");
        tvCost.setText(response.body().getCost() + "");
        tvRemainingBalance.setText(response.body().getLeft() + "");

        // Confirm makes a new sending dialog, stores it in pd, closes the summary, and sends the
        // confirmation with the key from the same response.
        tvConfirm.setOnClickListener(v -> {
            ProgressDialog progressDialog = createProgressDialog(this, "Sending SMS...");
            pd = progressDialog;
            dialog.dismiss();
            sendSMS(progressDialog, response.body().getKey());
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Confirms a processed file by its key, using the session id. Status 1 shows a success toast
     * and finishes the activity. -402 and other negative statuses show dialogs, and a network
     * failure shows a toast.
     */
    private void sendSMS(ProgressDialog progressDialog, String key) {
        Call<FinalHitResponse> sendSMS = RetrofitClass.getInstance().getWebRequestsInstance().hitConfirmSMS(loginResponse.getUser().getApiSessionId(), key);
        sendSMS.enqueue(new Callback<FinalHitResponse>() {
            @Override
            public void onResponse(Call<FinalHitResponse> call, Response<FinalHitResponse> response) {
                progressDialog.dismiss();
                btnSend.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    if (response.body().getStatus()==1){
                        progressDialog.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        Toast.makeText(FileToSms.this,"SMS sent successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (response.body().getStatus() == -402) {
                        progressDialog.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        sessionExpiredDialogBox(FileToSms.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        progressDialog.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        errorsDialog(response.body().getMessage(), FileToSms.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<FinalHitResponse> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                btnSend.setVisibility(View.VISIBLE);
                Toast.makeText(FileToSms.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Polls progress for the key on a background thread and updates price and traffic in the
     * dialog. When processing ends, the dialog is replaced by counterDialog.
     */
    private void showProgressRoute(final String key) {
        // Reset to true because an earlier run leaves it false; without this, the loop would exit
        // at once on a second send.
        ignore = true;

        final ProgressDialog dialog = createProgressDialog(FileToSms.this, "Processing file...");

        final CustomTextView tvTraffic = dialog.findViewById(R.id.tvTraffic);
        final CustomTextView tvPrice = dialog.findViewById(R.id.tvPrice);

        final LinearLayout ll = dialog.findViewById(R.id.ll);
        // Shows the price and traffic row, which the poll responses fill in.
        ll.setVisibility(View.VISIBLE);

        // Polls the server every two seconds until processing of the file is done
        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Each pass sleeps 2 s and checks the flag again, so a finish seen during the
                    // sleep sends no extra request. It then queues one request without waiting for
                    // it, so a response slower than 2 s can overlap the next request.
                    while (ignore) {
                        sleep(2000);
                        if (!ignore) break;
                        // Every request carries the same key returned by the send call.
                        Call<FileUploadResponse> getProgress = RetrofitClass.getInstance().getWebRequestsInstance().hitGetFileProgress(loginResponse.getUser().getApiSessionId(), key);
                        getProgress.enqueue(new Callback<FileUploadResponse>() {
                            @Override
                            public void onResponse(Call<FileUploadResponse> call, final Response<FileUploadResponse> response) {
                                if (response.isSuccessful()) {

                                    if (response.body().getStatus() == 1) {
                                        // Checking ignore here lets only the first finished
                                        // response open the summary when requests overlap.
                                        if (response.body().getIgnore() == 0 && ignore) {
                                            // interrupt() here belongs to the polling thread. It
                                            // makes the thread's current or next sleep throw,
                                            // which ends the loop through the catch below.
                                            interrupt();
                                            ignore = false;
                                            // View work runs on the UI thread: the progress dialog
                                            // closes, the summary opens, and the last price and
                                            // traffic are written.
                                            runOnUiThread(() -> {
                                                dialog.dismiss();
                                                counterDialog(response);
                                                Log.e("processing", "11-1, Price: " + response.body().getPrice() + ", Traffic" + response.body().getTraffic());
                                                tvPrice.setText(response.body().getPrice() + "");
                                                tvTraffic.setText(response.body().getTraffic() + "");
                                            });
                                        } else if (response.body().getIgnore() == 1) {
                                            runOnUiThread(() -> {
                                                Log.e("processing", "11-2, Price: " + response.body().getPrice() + ", Traffic" + response.body().getTraffic());
                                                tvPrice.setText(response.body().getPrice() + "");
                                                tvTraffic.setText(response.body().getTraffic() + "");
                                            });
                                        }

                                    } else if (response.body().getStatus() == -402) {
                                        // ignore stays true here, but the interrupt alone ends the
                                        // loop.
                                        interrupt();
                                        runOnUiThread(() -> {
                                            dialog.dismiss();
                                            btnSend.setVisibility(View.VISIBLE);
                                            sessionExpiredDialogBox(FileToSms.this, tinyDB);
                                       });
                                    } else if (response.body().getStatus() < 0) {
                                        runOnUiThread(() -> {
                                            dialog.dismiss();
                                            btnSend.setVisibility(View.VISIBLE);
                                            errorsDialog(response.body().getMessage(), FileToSms.this);
                                        });
                                        interrupt();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                                // A single failed poll ends polling and brings back the Send
                                // button.
                                interrupt();
                                runOnUiThread(() -> {
                                    dialog.dismiss();
                                    t.printStackTrace();
                                    btnSend.setVisibility(View.VISIBLE);
                                    Toast.makeText(FileToSms.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                                });
                            }
                        });

                    }
                } catch (Exception exception) {
                    // Reached when an interrupt lands during sleep, which is how polling normally
                    // stops; the thread then ends.
                    exception.printStackTrace();
                    runOnUiThread(() -> {
                    });
                }
            }
        };

        thread.start();
    }

    @Override
    public void call(View v, int id) {
        String position = String.valueOf(id);
    }

    /**
     * Cuts f into parts of up to 1 MiB, one part per read, written in f's own directory; an
     * existing file with the same name is overwritten. Read in full blocks, a 2.5 MiB file gives
     * two 1 MiB parts and a 0.5 MiB part, and an empty file gives an empty list.
     */
    public static ArrayList<File> splitFile(File f) throws IOException {
        ArrayList<File> files = new ArrayList<>();
        int sizeOfFiles = 1024 * 1024;
        byte[] buffer = new byte[sizeOfFiles];
        FileInputStream fis = new FileInputStream(f);
        BufferedInputStream bis = new BufferedInputStream(fis);
        String fileName = f.getName();
        int partCounter = 1;
        int bytesAmount;
        // Parts are named 001_<name>, 002_<name>, ...
        while ((bytesAmount = bis.read(buffer)) > 0) {
            // %03d pads the counter to three digits; from 1000 on it simply grows to four.
            String filePartName = String.format("%03d", partCounter++) + "_" + fileName;
            String filePath = f.getParent();
            File newFile = new File(filePath, filePartName);
            try (FileOutputStream out = new FileOutputStream(newFile)) {
                // Only bytesAmount bytes are written, so a short final read does not copy stale
                // bytes left in the buffer from the previous part.
                out.write(buffer, 0, bytesAmount);
            }
            // Parts are returned in read order, which is the order sendToServer uploads them.
            files.add(newFile);
        }
        bis.close();
        return files;
    }

    /**
     * Entry to the local flow: splits the picked file and uploads part 0, and each accepted part
     * triggers the next. If splitting fails, or the file is empty so part 0 does not exist, the
     * dialog closes and a message is shown.
     */
    private void uploadFileToServer() {
        // Stored in pd so the upload callbacks in sendToServer can close it on every outcome.
        pd = createUploadingProgressDialog(FileToSms.this, "Uploading file. \nPlease wait...");
        try {
            ArrayList<File> chunks = splitFile(new File(filePath));
            Log.e("chunksSizes", chunks.size() + "");
            // The first part goes out with an empty path; later parts carry the path returned for
            // the part before.
            RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), "");
            sendToServer(chunks, chunks.size(), 0, path);
        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
            Toast.makeText(FileToSms.this, "Unable to read the selected file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the part at currentChunk and continues from its callback, so parts go strictly one
     * at a time and in order. The first flag is "1" only for index 0, and the last flag only for
     * chunksSize - 1, so a single part sends both as "1".
     */
    private void sendToServer(ArrayList<File> chunks, int chunksSize, int currentChunk, RequestBody path) {
        MultipartBody.Part fileB = MultipartBody.Part.createFormData("file", chunks.get(currentChunk).getName(), RequestBody.create(MediaType.parse("file/*"), chunks.get(currentChunk)));
        RequestBody any = RequestBody.create(MediaType.parse("multipart/form-data"), chunks.get(currentChunk));
        RequestBody isFirstChunk = currentChunk == 0 ? RequestBody.create(MediaType.parse("multipart/form-data"), "1") : RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        RequestBody isLastChunk = currentChunk == chunksSize - 1 ? RequestBody.create(MediaType.parse("multipart/form-data"), "1") : RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        // The session id, both flags, the previous path and the part itself go in one multipart
        // request.
        Call<FileUploaderRespose> fileUploaderResposeCall = RetrofitClass.getInstance().getWebRequestsInstance().hitUploadFile(userId, isFirstChunk, isLastChunk, path, fileB);
        fileUploaderResposeCall.enqueue(new Callback<FileUploaderRespose>() {
            @Override
            public void onResponse(Call<FileUploaderRespose> call, Response<FileUploaderRespose> response) {
                if (response.isSuccessful()) {
                    if (response.body().status == 1) {
                        Log.e("connected", "true, " + currentChunk + ", " + chunksSize);
                        // Progress counts finished parts: after index 0 of 3, it reports 1 of 3.
                        updateProgressinProgressDialog(chunksSize, currentChunk + 1);
                        // If parts remain, the next one is sent with the path this response
                        // returned. Otherwise the dialog closes, the parts go to deleteFiles, and
                        // the message is submitted with the final path.
                        if (currentChunk + 1 < chunksSize) {
                            RequestBody path1 = RequestBody.create(MediaType.parse("multipart/form-data"), response.body().path);
                            sendToServer(chunks, chunksSize, currentChunk + 1, path1);
                        } else {
                            pd.dismiss();
                            deleteFiles(chunks);
                            hitSendSingleSMS(response.body().path);
                        }
                    } else if (response.body().status == -402) {
                        // On every failure path the dialog closes and the parts are passed to
                        // deleteFiles, so no outcome leaves the upload dialog open.
                        pd.dismiss();
                        deleteFiles(chunks);
                        sessionExpiredDialogBox(FileToSms.this, tinyDB);
                    } else if (response.body().status < 0) {
                        pd.dismiss();
                        deleteFiles(chunks);
                        errorsDialog(response.body().message, FileToSms.this);
                    } else {
                        // Status 0, or a positive status other than 1, ends the upload without a
                        // message.
                        pd.dismiss();
                        deleteFiles(chunks);
                    }
                } else {
                    // An unsuccessful HTTP status ends the upload with a generic server-error
                    // toast.
                    pd.dismiss();
                    deleteFiles(chunks);
                    Toast.makeText(FileToSms.this, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FileUploaderRespose> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                deleteFiles(chunks);
                Toast.makeText(FileToSms.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Weighs the message by its length plus one extra unit per special character, then finds the
     * first part whose cumulative limit fits it. length counts UTF-16 units, so a character
     * outside the basic plane counts as two. In text mode, "Hi [x]" has length 6 and 2 specials,
     * so 8 weighted: 1 part, 152 left in it and 604 left overall.
     */
    private void countMessage(SingleSMS.TextType type, String message) {
        int length = message.length();
        if (type == SingleSMS.TextType.TEXT) {
            int specialCharactersCount = 0;
            for (int i = 0; i < message.length(); i++) {
                Character c = message.charAt(i);
                if (specialChars.contains(c)) {
                    specialCharactersCount++;
                }
            }
            // Total room still available; it goes negative once the weighted length passes maxLen.
            int remainingCharacters = maxLen - length - specialCharactersCount;
            int yourCharacters = specialCharactersCount + length;
            // Shown only when no level fits.
            int remainingCount = 160;
            int c = 0;
            if (yourCharacters <= level1) {
                c = 1;
                msgs = c;
                remainingCount = level1 - yourCharacters;
            } else if (yourCharacters <= level1 + level2) {
                // Example: 170 plain characters exceed 160 but fit in 306, so 2 parts with 136
                // left.
                c = 2;
                msgs = c;
                remainingCount = level1 + level2 - yourCharacters;
            } else if (yourCharacters <= level1 + level2 + level3) {
                c = 3;
                msgs = c;
                remainingCount = level1 + level2 + level3 - yourCharacters;
            } else if (yourCharacters <= level1 + level2 + level3 + level4) {
                // Past 612 weighted characters no branch matches, so msgs keeps its last value and
                // the part counter shows 160.
                c = 4;
                msgs = c;
                remainingCount = level1 + level2 + level3 + level4 - yourCharacters;
            }
            Log.e("remaining", remainingCharacters + "");
            Log.e("msgs", msgs + "");
            Log.e("charsCount", yourCharacters + "");
            // The views show the weighted total, room left in the current part, room left overall,
            // and the part count.
            tvTotalCount.setText("" + yourCharacters);
            tvLeftCount.setText("" + remainingCount);
            tvMaxCount.setText("" + remainingCharacters);
            tvCount.setText("" + msgs);
        } else {
            // Unicode uses the same specials and the same cumulative scheme, plus a fifth part:
            // 70, 134, 201, 268, 335. For example, 75 characters need 2 parts, leaving 59.
            int specialCharactersCount = 0;
            for (int i = 0; i < message.length(); i++) {
                Character c = message.charAt(i);
                if (specialChars.contains(c)) {
                    specialCharactersCount++;
                }
            }
            int remainingCharacters = maxLen - length - specialCharactersCount;
            int yourCharacters = specialCharactersCount + length;
            int remainingCount = 70;
            int c = 0;
            if (yourCharacters <= level1) {
                c = 1;
                msgs = c;
                remainingCount = level1 - yourCharacters;
            } else if (yourCharacters <= level1 + level2) {
                c = 2;
                msgs = c;
                remainingCount = level1 + level2 - yourCharacters;
            } else if (yourCharacters <= level1 + level2 + level3) {
                c = 3;
                msgs = c;
                remainingCount = level1 + level2 + level3 - yourCharacters;
            } else if (yourCharacters <= level1 + level2 + level3 + level4) {
                c = 4;
                msgs = c;
                remainingCount = level1 + level2 + level3 + level4 - yourCharacters;
            } else if (yourCharacters <= level1 + level2 + level3 + level4 + level5) {
                // Only unicode has a fifth level; for example, 300 weighted characters fall past
                // 268, giving 5 parts with 35 left.
                c = 5;
                msgs = c;
                remainingCount = level1 + level2 + level3 + level4 + level5 - yourCharacters;
            }
            // Past 335, no branch matches, so msgs keeps its previous value and remainingCount
            // stays at 70.
            Log.e("remaining", remainingCharacters + "");
            Log.e("msgs", msgs + "");
            Log.e("charsCount", yourCharacters + "");
            tvTotalCount.setText("" + yourCharacters);
            tvLeftCount.setText("" + remainingCount);
            tvMaxCount.setText("" + remainingCharacters);
            tvCount.setText("" + msgs);
        }
    }
}
