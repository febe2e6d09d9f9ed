/*
 * Screen for sending one text, unicode or voice message to the phone numbers held in the static
 * tempList, with a sender mask, an optional schedule time and optional start and end limits. Setup
 * runs in a fixed order: init binds views and loads the saved login data, clickListeners wires the
 * controls, and getSingleSMSData fills the mask, voice and template choices from that login data.
 * While the user types, countMessage updates the counters, using part-size fields that the radio
 * group switches between text and unicode values. Sending takes two requests: hitSendSingleSMS
 * checks the inputs and posts a multipart request, counterDialog shows the cost summary from the
 * reply, and its confirm button hands the returned key to sendSMS, which closes the screen once
 * the server reports success.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.drameren.lifetimesms.Adapters.SpinnerAdapter;
import co.drameren.lifetimesms.Adapters.SpinnerAdapterLanguages;
import co.drameren.lifetimesms.Adapters.SpinnerAdapterVoices;
import co.drameren.lifetimesms.Adapters.TemplatesSpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Fragments.ContactsDialog;
import co.drameren.lifetimesms.Fragments.LocalContactsDialog;
import co.drameren.lifetimesms.Libs.switchdatetime.SwitchDateTimeDialogFragment;
import co.drameren.lifetimesms.Models.CoastResponse;
import co.drameren.lifetimesms.Models.FinalHitResponse;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.Template;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;
import com.wafflecopter.multicontactpicker.ContactResult;
import com.wafflecopter.multicontactpicker.MultiContactPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsToContacts extends BaseActivity {

    ImageView ivBack;
    /**
     * Built in init from the JSON saved under "LoginData"; the mask list, voices, templates,
     * masking flag, voice permission and API session id are all read from it later, so init must
     * run before clickListeners and getSingleSMSData.
     */
    LoginResponse loginResponse;
    SwitchCompat switchButton, switchLimit;
    LinearLayout btnTemplates, llCounts, llVoices, llDateNTime, llLanguages, llMessage, llLimit;
    RelativeLayout rlContacts;
    RadioGroup rg;
    RadioButton rbText, rbUnicode, rbVoice;
    AppCompatSpinner spinner, spinnerLanguages, spinnerVoices;
    SpinnerAdapter adapter;
    SpinnerAdapterLanguages spinnerAdapterLanguages;
    CustomEditText etSender, etMessage, etStarting, etEnd;
    CustomTextView tvTotalCount, tvLeftCount, tvMaxCount, tvCount, tvDateNTime, tvTermsNCondition;
    CustomButton btnSend;
    TinyDB tinyDB;
    /**
     * Static, like tempList, so it can be reached as SmsToContacts.tvContacts without a reference
     * to this activity; onActivityResult writes the selected-contacts count into it.
     */
    public static CustomTextView tvContacts;
    Typeface font;
    String readContactsPermission = "android.permission.READ_CONTACTS";
    ProgressDialog pd;
    private static final int PERMISSION_REQUEST_CODE = 1; // An arbitrary code to handle the request result in `onRequestPermissionResult`
    /**
     * Only results carrying this code are handled in onActivityResult; any other request code is
     * ignored there.
     */
    private static final int CONTACT_PICKER_REQUEST = 991;
    /**
     * Collects every ContactResult returned with CONTACT_PICKER_REQUEST; the list is appended to
     * on each result and never cleared in this class.
     */
    private ArrayList<ContactResult> results = new ArrayList<>();

    /**
     * Request state filled in by listeners and read by hitSendSingleSMS; an empty string means
     * "not chosen", and the send path checks that for mask, dateNTime (when scheduling is on) and
     * voiceId (for voice). type is one of "text", "unicode" or "voice".
     */
    String mask = "", type = "", dateNTime = "", voiceId = "", template = "", start = "", end = "";

    Boolean schedule = false;

    /**
     * Recipient numbers, one string per number; each entry becomes its own "to" form part when
     * sending, and an empty list blocks the send with a toast.
     */
    public static ArrayList<String> tempList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before init, because init looks up every view with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_to_contacts);

        //keep screen on//
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //hide action bar//
        getSupportActionBar().hide();
        // The list is static, so it outlives a single screen; it is replaced here so numbers
        // picked on an earlier visit are not sent again.
        tempList = new ArrayList<>();

        // init binds the views and sets loginResponse, clickListeners attaches handlers to those
        // views, and getSingleSMSData reads loginResponse, so this order has to be kept.
        init();
        clickListeners();
        getSingleSMSData();
    }

    private void init() {

        // The font file is loaded from the app assets and applied to the switch and radio buttons
        // below.
        font = Typeface.createFromAsset(getAssets(), "Telenor.otf");

        ivBack = findViewById(R.id.ivBack);

        // TinyDB is created before the LoginData lookup below, which depends on it.
        tinyDB = new TinyDB(this);

        // Each character in this set counts twice in countMessage, once for itself and once more
        // as a special character. A HashSet keeps one copy of each value, so the repeated '[' and
        // ']' add nothing and the set ends up with nine entries.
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

        // If "LoginData" was never stored, Gson has no object to return, and the later
        // loginResponse calls depend on it being present.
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

        //show default values//
        tvTotalCount.setText("0");
        // 160 is the text-mode level1 and 612 the text-mode maxLen, so an empty message starts
        // with the same values countMessage would show for text.
        tvLeftCount.setText("160");
        tvMaxCount.setText("612");
        tvCount.setText("0");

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

        //for handling visibilities on default selected//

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

        btnSend = findViewById(R.id.btnSend);
        switchLimit = findViewById(R.id.switchLimit);
        llLimit = findViewById(R.id.llLimit);
        etStarting = findViewById(R.id.etStartLimit);
        etEnd = findViewById(R.id.etEmnLimit);

        tvContacts = findViewById(R.id.tvContacts);
        rlContacts = findViewById(R.id.rlContacts);

        // Recounts the message after each edit. This watcher is added before the one in
        // clickListeners, and afterTextChanged runs after onTextChanged, so the totals from
        // countMessage replace the rough values that the other watcher has just written to
        // tvMaxCount and tvCount.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any type other than "text" is counted as unicode, including "voice", where the
                // message field is hidden.
                if (type.equals("text")) {
                    countMessage(SingleSMS.TextType.TEXT, s.toString());
                } else {
                    countMessage(SingleSMS.TextType.UNICODE, s.toString());
                }
            }
        });
    }

    /**
     * Two-step entry point for the local contacts dialog. When READ_CONTACTS is missing it asks
     * the system for it, and onRequestPermissionsResult calls this method again after a grant, so
     * the second call takes the else branch and opens LocalContactsDialog.
     */
    private void permissionAccess() {
        if (!checkPermission(readContactsPermission)) {
            Log.e("TAG", readContactsPermission);
            requestPermission(readContactsPermission);
        } else {
            if (ContextCompat.checkSelfPermission(SmsToContacts.this, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                // Reached only when the permission is held, so the dialog can query the device
                // contacts.
                LocalContactsDialog.display(getSupportFragmentManager());
            } else {
                Toast.makeText(SmsToContacts.this,
                        "Remember to go into settings and enable the contacts permission.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    //    check contact permission//
    private boolean checkPermission(String permission) {
        // Returns true only for PERMISSION_GRANTED; any other status, including denied, gives
        // false.
        boolean result = ContextCompat.checkSelfPermission(SmsToContacts.this, permission) == PackageManager.PERMISSION_GRANTED;

        return result;
    }

    //    request app contact permission//
    private void requestPermission(String permission) {
        // Requests only when the permission is not already held, so the system prompt does not
        // appear for a permission that is already granted.
        if (ContextCompat.checkSelfPermission(SmsToContacts.this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SmsToContacts.this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        } else {
            Log.e("TAG", "Not say request");
        }
    }

    //    permission request check//
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for PERMISSION_REQUEST_CODE are handled; grantResults can be empty when the
        // request is interrupted, so its length is checked before reading index 0.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                Log.e("TAG", "val " + grantResults[0]);
            }
            // A grant calls permissionAccess again, which then opens the contacts dialog; a denial
            // only shows a long toast and the user has to tap the contacts row again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionAccess();
            } else {
                Toast.makeText(this,
                        "The app was not allowed permission. Hence, it cannot function properly. Please consider granting it this permission.",
                        Toast.LENGTH_LONG).show();
            }
        }
        // Passes the result on to the superclass so fragments and other handlers above this
        // activity still get it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Wires every tappable control on the screen. It runs after init, because each listener is
     * attached to a view that init has already found.
     */
    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvDateNTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // Turning scheduling off also clears dateNTime, so a time picked earlier is not sent once
        // the switch is off, and the send checks will not accept a schedule time left over from
        // before.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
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

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")));
            }
        });

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rough count: 612 minus the raw length, ignoring special characters and the
                // unicode limits; for a 200-character message this shows 412. countMessage writes
                // its own value here right after, in afterTextChanged.
                tvMaxCount.setText("" + getRemainingCharactersLength(etMessage, 612));

                // Integer division gives the completed 160-character blocks, and one is added for
                // the partial block: 170 characters gives x = 1 and shows 2 parts. countMessage
                // then overwrites tvCount.
                int x = etMessage.getText().length() / 160;

                Log.e("x", "" + x);

                tvCount.setText("" + (x + 1));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With open masking the sender name is typed, and getSingleSMSData read etSender
                // only once during setup, so it is read again here to pick up what has been typed
                // since.
                if (loginResponse.getOpenMasking() == 1) {
                    mask = etSender.getText().toString();
                }

                hitSendSingleSMS();
            }
        });

        // When the switch turns on, the current field text is copied, and hitSendSingleSMS reads
        // both fields again while llLimit is visible, so later edits still reach the request.
        // Turning it off empties both limits so nothing is sent for them.
        switchLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (switchLimit.isChecked()) {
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

        // Tapping the count label opens ContactsDialog, while tapping the surrounding row goes
        // through the permission check for local contacts first.
        tvContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContactsDialog.display(getSupportFragmentManager());
            }
        });

        rlContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionAccess();
            }
        });
    }

    private void getContactList() {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if ((cursor != null ? cursor.getCount() : 0) > 0) {
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Log.e("Contacts", "Name: " + name);
                        Log.e("Contacts", "Phone TrafficFilter: " + phoneNo);
                    }
                    pCur.close();
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Handles the contact picker result. It adds the newly returned contacts to results, then
     * walks all of results, adding the first phone number of each contact that has at least one to
     * tempList.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {

                // obtainResult reads the picked contacts out of the returned Intent; the call sits
                // inside the RESULT_OK check, so it runs only after a confirmed pick.
                results.addAll(MultiContactPicker.obtainResult(data));

                if (results.size() > 0) {

                    for (int i = 0; i < results.size(); i++) {
                        // A contact with no phone numbers is skipped; for one with several, only
                        // index 0 is taken.
                        if (results.get(i).getPhoneNumbers().size() > 0) {
                            tempList.add("" + results.get(i).getPhoneNumbers().get(0).getNumber());
                            Log.d("MyTag", results.get(i).getPhoneNumbers().get(0).getNumber());
                        }
                    }
                    // The label shows the size of tempList, which includes numbers added by other
                    // paths as well as this pick.
                    tvContacts.setText(tempList.size() + " contacts selected");
                }
            } else if (resultCode == RESULT_CANCELED) {
                System.out.println("User closed the picker without selecting items.");
            }
        }
    }

    /**
     * Returns maxSMSLength minus the current text length with no floor, so a 620-character message
     * against 612 returns -8.
     */
    public int getRemainingCharactersLength(CustomEditText messageEditText, int maxSMSLength) {
        String message = messageEditText.getText().toString();
        int messageLength = message.length();
        return maxSMSLength - messageLength;
    }

    /**
     * Declared below init but filled inside it; instance field initializers run before onCreate,
     * so the set already exists when init adds to it.
     */
    Set<Character> specialChars = new HashSet<Character>();
    /**
     * Number of parts from the most recent countMessage call; the radio listener resets it to 1
     * before recounting.
     */
    int msgs = 1;
    /**
     * Total character budget that countMessage subtracts from; 612 for text, switched to 335 for
     * unicode.
     */
    int maxLen = 612;
    /**
     * Part-size steps for countMessage: a message fits in n parts if its counted length is at most
     * the sum of the first n levels. For text, 160, 306, 459 and 612 are the limits for one to
     * four parts.
     */
    int level1 = 160;
    int level2 = 146;
    int level3 = 153;
    int level4 = 153;
    /**
     * Fifth step used only by the unicode branch of countMessage; it is never changed, so it stays
     * 67 in every mode.
     */
    int level5 = 67;

    private int mod(int x, int y) {
        int result = x % y;
        return result < 0 ? result + y : result;
    }


    /**
     * Shows a modal picker over templatesList, which must line up index for index with the
     * spinner; the caller puts a title-only placeholder at index 0. The chosen text is kept in the
     * template field and only written into etMessage on confirm.
     */
    public void templatesDialogBox(ArrayList<Template> templatesList, CustomEditText etMessage) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_templates);
        dialog.setCancelable(false);

        AppCompatSpinner spinner = dialog.findViewById(R.id.spinnerTemplates);
        TemplatesSpinnerAdapter adapter = new TemplatesSpinnerAdapter(SmsToContacts.this, R.layout.custom_spinner_item,
                templatesList);
        CustomTextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        ImageView ivCross = dialog.findViewById(R.id.ivCross);

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes templatesList directly, so the placeholder at position 0
                // gives whatever getMessage returns for a Template built with only a title.
                template = templatesList.get(position).getMessage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // Cleared when the spinner has no selection, so confirm then writes an empty
                // string into the message.
                template = "";

            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the text fires both etMessage watchers, so the counters update to match
                // the template without further code.
                etMessage.setText(template);
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens a date-and-time picker in 24-hour mode whose earliest choice is the moment it opens. A
     * confirmed pick is formatted and stored in dateNTime, the value sent as the schedule field;
     * the cancel button clears it.
     */
    private void showDatePickerDialog() {
        final SwitchDateTimeDialogFragment dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                "Select Date and Time",
                "Confirm",
                "Cancel"
        );

        //Current date
        final Calendar calendar = Calendar.getInstance();

        // Assign values
        dateTimeFragment.startAtCalendarView();
        dateTimeFragment.set24HoursMode(true);
        // Uses the same Calendar snapshot as the default below, so the opening value is exactly
        // the earliest value the picker allows.
        dateTimeFragment.setMinimumDateTime(calendar.getTime());
        dateTimeFragment.setMaximumDateTime(new GregorianCalendar(2050, Calendar.DECEMBER, 31).getTime());
        dateTimeFragment.setDefaultDateTime(calendar.getTime());
        try {
            // The setter can throw its own checked exception when it rejects the given pattern;
            // the picker is then shown without the day-and-month format and the error is only
            // logged.
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("dd MMMM", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            Log.e("Date", e.getMessage());
        }
        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                DateFormat df = new DateFormat();
                // The pattern gives day-month-year then 24-hour time with seconds, and this exact
                // string goes into the request, so changing the pattern changes what the server
                // receives.
                String dateString = "" + df.format("dd-MM-yyyy HH:mm:ss", date);
                Log.e("time", dateString);

                tvDateNTime.setText(dateString);
                dateNTime = dateString;
            }

            @Override
            public void onNegativeButtonClick(Date date) {
                // Clear the chosen date on cancel
                tvDateNTime.setText("");
                tvDateNTime.setHint("Add Date and Time");
                // With dateNTime cleared and the switch still on, hitSendSingleSMS stops with the
                // "Please Select Date and Time" toast.
                dateNTime = "";
            }
        });
        // Show
        dateTimeFragment.show(getSupportFragmentManager(), "dialog_time");
    }

    /**
     * Fills the choices that come from the login data: a mask spinner or a free sender field
     * depending on openMasking, the message-type listener, the templates button and the voice
     * spinner.
     */
    public void getSingleSMSData() {

        // 0 means fixed masks: the spinner is shown and mask follows the selected entry. Otherwise
        // the sender name is typed, and the send button reads etSender again at send time.
        if (loginResponse.getOpenMasking() == 0) {
            spinner.setVisibility(View.VISIBLE);
            etSender.setVisibility(View.GONE);
            adapter = new SpinnerAdapter(SmsToContacts.this, R.layout.custom_spinner_item,
                    loginResponse.getMasks());
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The adapter was built from this same getMasks list, so the position maps
                    // straight to the selected mask.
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

        // radio button checked change listener
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == rbText.getId()) {
                    llMessage.setVisibility(View.VISIBLE);
                    llCounts.setVisibility(View.VISIBLE);
                    llLanguages.setVisibility(View.GONE);
                    llVoices.setVisibility(View.GONE);

                    type = "text";

                    // Restores the text thresholds that the unicode branch may have replaced; msgs
                    // goes back to 1 before the recount.
                    msgs = 1;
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

//                    for Languages Spinner//
                    ArrayList<String> languages = new ArrayList<>();
                    // A new adapter with these two entries is built each time unicode is chosen;
                    // its selection listener stores nothing, so the choice does not reach the
                    // request.
                    languages.add("English");
                    languages.add("Urdu");

                    spinnerAdapterLanguages = new SpinnerAdapterLanguages(
                            SmsToContacts.this, R.layout.custom_spinner_item, languages);
                    spinnerLanguages.setAdapter(spinnerAdapterLanguages);
                    spinnerLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
//                  for unicode message//

                    msgs = 1;
                    // 70 + 64 + 67 + 67, plus level5 at 67, adds up to this 335.
                    maxLen = 335;
                    // Unicode part sizes; with level5 they step the limits to 70, 134, 201, 268
                    // and 335 characters for one to five parts.
                    level1 = 70;
                    level2 = 64;
                    level3 = 67;
                    level4 = 67;

                    countMessage(SingleSMS.TextType.UNICODE, etMessage.getText().toString());

                } else if (checkedId == rbVoice.getId()) {

                    // Voice is only allowed when the user's voiceMessage flag is 1.
                    if (loginResponse.getUser().getVoiceMessage() == 1) {
                        llMessage.setVisibility(View.GONE);
                        llCounts.setVisibility(View.GONE);
                        llLanguages.setVisibility(View.GONE);
                        llVoices.setVisibility(View.VISIBLE);

                        type = "voice";
                    } else {
                        // Unchecking leaves no button selected, and type and the visible sections
                        // keep their previous values, so a send goes ahead with the earlier
                        // message type.
                        rbVoice.setChecked(false);
                        Toast.makeText(SmsToContacts.this, "You are not allowed to send voice messages!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is only built when the login data has templates; otherwise a toast is
                // shown and no dialog opens.
                if (loginResponse.getTemplates().size() > 0) {

                    // Index 0 holds the title-only placeholder so the real templates start at
                    // position 1, matching the spinner positions used in templatesDialogBox.
                    ArrayList<Template> templatesList = new ArrayList<>();
                    Template template = new Template();
                    template.setTitle("Select Template");
                    templatesList.add(template);

                    templatesList.addAll(loginResponse.getTemplates());

                    templatesDialogBox(templatesList, etMessage);
                } else {
                    Toast.makeText(SmsToContacts.this, "No Templates are available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

//        for Voices Spinner//

        SpinnerAdapterVoices spinnerAdapterVoices = new SpinnerAdapterVoices(
                SmsToContacts.this, R.layout.custom_spinner_item, loginResponse.getVoices());
        // The voices adapter is filled from getVoices, so the selected position indexes that same
        // list for the id.
        spinnerVoices.setAdapter(spinnerAdapterVoices);
        spinnerVoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The numeric id is turned into a string for the request; an empty voiceId stops a
                // voice send.
                voiceId = "" + loginResponse.getVoices().get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                voiceId = "";
            }
        });
    }


    /**
     * Checks the inputs in a fixed order (mask, then recipients, then the type-specific fields),
     * showing a toast for the first one missing. When they pass, it posts one multipart request
     * and hands a status-1 reply to counterDialog; nothing is sent until the user confirms there.
     */
    public void hitSendSingleSMS() {

        // The limit fields are read again here because the switch listener copied them only at the
        // moment it was turned on.
        if (llLimit.getVisibility() == View.VISIBLE) {
            start = etStarting.getText().toString();
            end = etEnd.getText().toString();
        }

        // With open masking, the send button has just refreshed mask from etSender, so an empty
        // sender field stops here.
        if (mask.isEmpty()) {

            Toast.makeText(SmsToContacts.this, "Please Select any Mask name of type a sender name", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("sizess", tempList.size() + ", temp: " + tempList.size());
            // Recipients come only from tempList; the contacts label is not consulted.
            if (tempList.isEmpty()) {
                Toast.makeText(SmsToContacts.this, "Please select at least 1 contact", Toast.LENGTH_SHORT).show();
            } else {

                // Each type branch builds the same nine request parts; text and unicode send the
                // typed message with an empty voice, while voice sends an empty message with
                // voiceId.
                if (type.equalsIgnoreCase("text")) {
                    String message = etMessage.getText().toString();

                    if (message.isEmpty()) {
                        Toast.makeText(SmsToContacts.this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                    } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                        Toast.makeText(SmsToContacts.this, "Please Select Date and Time to schedule or turn off schedule message",
                                Toast.LENGTH_SHORT).show();
                    } else if (switchButton.isChecked() && !dateNTime.isEmpty() || !switchButton.isChecked()) {

                        // The session id travels as a form part in each request and is also used
                        // by sendSMS; a reply with status -402 leads to the session-expired
                        // dialog.
                        RequestBody session = RequestBody.create(MediaType.parse("multipart/form-data"),
                                loginResponse.getUser().getApiSessionId());

                        List<MultipartBody.Part> multiparts = new ArrayList<>();

                        // Each number becomes a separate part that repeats the name "to", so three
                        // numbers produce three parts with the same name rather than one joined
                        // value.
                        for (int i = 0; i < tempList.size(); i++) {
                            multiparts.add(MultipartBody.Part.createFormData("to", tempList.get(i)));
                        }

                        Log.e("multiparts", "" + multiparts.size());

                        // Despite the variable name, this part holds the message text and fills
                        // the message slot of hitSendSMSToContacts.
                        RequestBody to = RequestBody.create(MediaType.parse("multipart/form-data"), message);
                        RequestBody typen = RequestBody.create(MediaType.parse("multipart/form-data"), type);
                        RequestBody maskn = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
                        // The voice slot is still sent for text, as an empty value.
                        RequestBody voice = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                        // dateNTime is empty when scheduling is off, so the schedule part is then
                        // empty.
                        RequestBody sched = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
                        RequestBody startLimitN = RequestBody.create(MediaType.parse("multipart/form-data"), start);
                        RequestBody endLimitN = RequestBody.create(MediaType.parse("multipart/form-data"), end);

                        // pd is a field, so the callback below, counterDialog and sendSMS all
                        // dismiss whichever progress dialog was created last.
                        pd = createProgressDialog(SmsToContacts.this, "");

                        // Hiding the button prevents a second tap from sending a duplicate
                        // request; every callback path shows it again.
                        btnSend.setVisibility(View.GONE);

                        // enqueue runs the call off the main thread and delivers both callbacks
                        // back on it, so the views can be changed inside them.
                        Call<CoastResponse> hitSend = RetrofitClass.getInstance().getWebRequestsInstance().hitSendSMSToContacts(session,
                                multiparts, to, typen,
                                maskn, voice, sched, startLimitN, endLimitN);

                        hitSend.enqueue(new Callback<CoastResponse>() {
                            @Override
                            public void onResponse(Call<CoastResponse> call, Response<CoastResponse> response) {

                                // The spinner is dismissed and the button restored before the
                                // status is checked, so a non-2xx reply or an unhandled status
                                // leaves the screen ready for another try with no message.
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);

                                if (response.isSuccessful()) {

                                    // Status 1 means the server priced the send; -402 is the
                                    // session-expired code; any other negative value carries a
                                    // message for the error dialog. Zero and positive values other
                                    // than 1 get no further handling.
                                    if (response.body().getStatus() == 1) {

                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);

                                        counterDialog(response);

                                    } else if (response.body().getStatus() == -402) {

                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);

                                        sessionExpiredDialogBox(SmsToContacts.this, tinyDB);

                                    } else if (response.body().getStatus() < 0) {

                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);

                                        errorsDialog(response.body().getMessage(), SmsToContacts.this);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<CoastResponse> call, Throwable t) {

                                // A network failure or a reply that cannot be parsed lands here;
                                // the user sees a generic connection toast.
                                t.printStackTrace();
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);

                                Toast.makeText(SmsToContacts.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else if (type.equalsIgnoreCase("unicode")) {
                    // Follows the text branch step for step; only the value in type differs, and
                    // it goes to the server as the type part.
                    String message = etMessage.getText().toString();

                    if (message.isEmpty()) {
                        Toast.makeText(SmsToContacts.this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                    } else if (switchButton.isChecked() && dateNTime.isEmpty()) {
                        Toast.makeText(SmsToContacts.this, "Please Select Date and Time to schedule or turn off schedule message",
                                Toast.LENGTH_SHORT).show();
                    } else if (switchButton.isChecked() && !dateNTime.isEmpty() || !switchButton.isChecked()) {


                        RequestBody session = RequestBody.create(MediaType.parse("multipart/form-data"),
                                loginResponse.getUser().getApiSessionId());

                        List<MultipartBody.Part> multiparts = new ArrayList<>();

                        for (int i = 0; i < tempList.size(); i++) {
                            multiparts.add(MultipartBody.Part.createFormData("to", tempList.get(i)));
                        }

                        Log.e("multiparts", "" + multiparts.size());

                        RequestBody to = RequestBody.create(MediaType.parse("multipart/form-data"), message);
                        RequestBody typen = RequestBody.create(MediaType.parse("multipart/form-data"), type);
                        RequestBody maskn = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
                        RequestBody voice = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                        RequestBody sched = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
                        RequestBody startLimitN = RequestBody.create(MediaType.parse("multipart/form-data"), start);
                        RequestBody endLimitN = RequestBody.create(MediaType.parse("multipart/form-data"), end);

                        pd = createProgressDialog(SmsToContacts.this, "");

                        btnSend.setVisibility(View.GONE);

                        Call<CoastResponse> hitSend = RetrofitClass.getInstance().getWebRequestsInstance().hitSendSMSToContacts(session,
                                multiparts, to, typen,
                                maskn, voice, sched, startLimitN, endLimitN);

                        hitSend.enqueue(new Callback<CoastResponse>() {
                            @Override
                            public void onResponse(Call<CoastResponse> call, Response<CoastResponse> response) {

                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);

                                if (response.isSuccessful()) {

                                    if (response.body().getStatus() == 1) {

                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);

                                        counterDialog(response);

                                    } else if (response.body().getStatus() == -402) {

                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);

                                        sessionExpiredDialogBox(SmsToContacts.this, tinyDB);

                                    } else if (response.body().getStatus() < 0) {

                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);

                                        errorsDialog(response.body().getMessage(), SmsToContacts.this);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<CoastResponse> call, Throwable t) {

                                t.printStackTrace();
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);

                                Toast.makeText(SmsToContacts.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else if (type.equalsIgnoreCase("voice")) {

                    // A voice send needs a selected voice; the message field is hidden in this
                    // mode and not read.
                    if (voiceId.isEmpty()) {
                        Toast.makeText(SmsToContacts.this, "Select a valid voice.", Toast.LENGTH_SHORT).show();
                    } else if (switchButton.isChecked() && dateNTime.isEmpty()) {

                        Toast.makeText(SmsToContacts.this, "Please Select Date and Time to schedule or turn off schedule message",
                                Toast.LENGTH_SHORT).show();
                    } else if (switchButton.isChecked() && !dateNTime.isEmpty() || !switchButton.isChecked()) {

                        RequestBody session = RequestBody.create(MediaType.parse("multipart/form-data"),
                                loginResponse.getUser().getApiSessionId());

                        List<MultipartBody.Part> multiparts = new ArrayList<>();

                        for (int i = 0; i < tempList.size(); i++) {
                            multiparts.add(MultipartBody.Part.createFormData("to", tempList.get(i)));
                        }

                        Log.e("multiparts", "" + multiparts.size());

                        // This part fills the message slot with an empty value for voice.
                        RequestBody message = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                        RequestBody typen = RequestBody.create(MediaType.parse("multipart/form-data"), type);
                        RequestBody maskn = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
                        // The chosen voiceId goes in the slot that the text and unicode branches
                        // leave empty.
                        RequestBody voice = RequestBody.create(MediaType.parse("multipart/form-data"), voiceId);
                        RequestBody sched = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
                        RequestBody startLimitN = RequestBody.create(MediaType.parse("multipart/form-data"), start);
                        RequestBody endLimitN = RequestBody.create(MediaType.parse("multipart/form-data"), end);

                        pd = createProgressDialog(SmsToContacts.this, "");

                        btnSend.setVisibility(View.GONE);

                        Call<CoastResponse> hitSend = RetrofitClass.getInstance().getWebRequestsInstance().hitSendSMSToContacts(session,
                                multiparts, message, typen,
                                maskn, voice, sched, startLimitN, endLimitN);

                        hitSend.enqueue(new Callback<CoastResponse>() {
                            @Override
                            public void onResponse(Call<CoastResponse> call, Response<CoastResponse> response) {

                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);

                                if (response.isSuccessful()) {

                                    if (response.body().getStatus() == 1) {

                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);

                                        counterDialog(response);


                                    } else if (response.body().getStatus() == -402) {

                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);

                                        sessionExpiredDialogBox(SmsToContacts.this, tinyDB);

                                    } else if (response.body().getStatus() < 0) {

                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);

                                        errorsDialog(response.body().getMessage(), SmsToContacts.this);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<CoastResponse> call, Throwable t) {

                                t.printStackTrace();
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);

                                Toast.makeText(SmsToContacts.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Shows the recipients, message count, cost and remaining balance from the first reply in a
     * dialog that back or an outside tap cannot close. Only its confirm button carries on, sending
     * the key from that same reply to sendSMS; cancel just closes it, so nothing is sent.
     */
    private void counterDialog(Response<CoastResponse> response) {
        Dialog dialog = new Dialog(SmsToContacts.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_counter);
        dialog.setCancelable(false);

        CustomTextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        CustomTextView tvRecipient = dialog.findViewById(R.id.tvRecipient);
        CustomTextView tvMessageCount = dialog.findViewById(R.id.tvMessageCount);
        CustomTextView tvCost = dialog.findViewById(R.id.tvCost);
        CustomTextView tvRemainingBalance = dialog.findViewById(R.id.tvRemainingBalance);

        // Values are turned into strings with "" + so numeric fields can be given to setText
        // without being read as resource ids.
        tvRecipient.setText("" + response.body().getRecipient());
        tvMessageCount.setText("" + response.body().getMessageCount());
        tvCost.setText("" + response.body().getCost());
        tvRemainingBalance.setText("" + response.body().getLeft());

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A new progress dialog is created here because the one from the first request was
                // already dismissed in its callback.
                pd = createProgressDialog(SmsToContacts.this, "");
                // The key ties this confirmation to the priced request, so the recipients and text
                // are not sent a second time.
                sendSMS(pd, response.body().getKey());
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Sends the confirmation with the session id and key. Status 1 shows a success toast and
     * closes the screen; -402 and other negative statuses are handled as in the first request, and
     * any other reply shows "Could not confirm the message".
     */
    private void sendSMS(ProgressDialog pd, String key) {

        Call<FinalHitResponse> hitSMS = RetrofitClass.getInstance().getWebRequestsInstance()
                .hitConfirmSMS(loginResponse.getUser().getApiSessionId(), key);

        hitSMS.enqueue(new Callback<FinalHitResponse>() {
            @Override
            public void onResponse(Call<FinalHitResponse> call, Response<FinalHitResponse> response) {
                // The pd parameter is the dialog created in counterDialog's confirm handler, so
                // this dismisses that one rather than relying on the field.
                pd.dismiss();
                btnSend.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {

                    if (response.body().getStatus() == 1) {

                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);

                        Toast.makeText(SmsToContacts.this, "SMS sent successfully", Toast.LENGTH_SHORT).show();
                        // The screen closes only after a confirmed send.
                        finish();

                    } else if (response.body().getStatus() == -402) {

                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);

                        sessionExpiredDialogBox(SmsToContacts.this, tinyDB);

                    } else if (response.body().getStatus() < 0) {

                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);

                        errorsDialog(response.body().getMessage(), SmsToContacts.this);
                    } else {
                        // Zero or a positive status other than 1 falls here, unlike the first
                        // request, which ignores those values.
                        Toast.makeText(SmsToContacts.this, "Could not confirm the message", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx HTTP reply is reported with the same toast as an unknown status.
                    Toast.makeText(SmsToContacts.this, "Could not confirm the message", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FinalHitResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                btnSend.setVisibility(View.VISIBLE);

                Toast.makeText(SmsToContacts.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works out the counted length (raw length plus one extra per character in specialChars) and
     * finds the first part count whose summed levels reach it. It then writes the counted length,
     * the space left in the current part, the space left overall and the part count to the four
     * counter views. The TEXT branch goes up to four parts and the other branch up to five, using
     * whatever level values the radio listener last set.
     */
    private void countMessage(SingleSMS.TextType type, String message) {
        int specialCharsCount = 0;
        int messageLen = message.length();
        if (type == SingleSMS.TextType.TEXT) {
            int smsCount;
            Character currentChar;
            for (int i = 0; i < message.length(); i++) {
                currentChar = message.charAt(i);
                if (specialChars.contains(currentChar)) {
                    specialCharsCount++;
                }
            }
            // The overall room left has no floor: a 620-character text message gives 612 - 620 =
            // -8.
            int maxLength = this.maxLen - messageLen - specialCharsCount;
            // For "Hi [x]" the raw length is 6 and '[' and ']' add 2, so messageLength is 8,
            // leaving 152 in the first 160-character part and 604 overall.
            int messageLength = messageLen + specialCharsCount;
            // Worked case: a 200-character text message with no special characters is above 160
            // but within 160 + 146 = 306, so msgs is 2 and 106 characters are left in that part.
            if (messageLength <= level1) {
                msgs = 1;
                smsCount = level1 - messageLength;
            } else {
                if (messageLength <= level1 + level2) {
                    msgs = 2;
                    smsCount = level1 + level2 - messageLength;
                } else {
                    if (messageLength <= level1 + level2 + level3) {
                        msgs = 3;
                        smsCount = level1 + level2 + level3 - messageLength;
                    } else {
                        if (messageLength <= level1 + level2 + level3 + level4) {
                            msgs = 4;
                            smsCount = level1 + level2 + level3 + level4 - messageLength;
                        } else {
                            // Past 612 counted characters the part-space shows 160 and msgs is not
                            // changed, so it keeps the count from the previous call.
                            smsCount = 160;
                        }
                    }
                }
            }

            Log.e("remaining", "" + maxLength);
            Log.e("msgs", "" + msgs);
            Log.e("charsCount", "" + messageLength);

            // All four counters are written in this branch, which replaces the rough values the
            // clickListeners watcher wrote moments earlier.
            tvTotalCount.setText("" + messageLength);
            tvLeftCount.setText("" + smsCount);
            tvMaxCount.setText("" + maxLength);
            tvCount.setText("" + msgs);
        } else {
            // Used for unicode and for any type other than "text"; the levels are the ones set by
            // the last radio change. For example, 140 unicode characters pass 70 and 134 but fit
            // within 201, giving 3 parts, 61 characters left in that part and 195 overall.
            int smsCount;
            Character currentChar;
            for (int i = 0; i < message.length(); i++) {
                currentChar = message.charAt(i);
                if (specialChars.contains(currentChar)) {
                    specialCharsCount++;
                }
            }
            int maxLength = this.maxLen - messageLen - specialCharsCount;
            int messageLength = messageLen + specialCharsCount;
            if (messageLength <= level1) {
                msgs = 1;
                smsCount = level1 - messageLength;
            } else {
                if (messageLength <= level1 + level2) {
                    msgs = 2;
                    smsCount = level1 + level2 - messageLength;
                } else {
                    if (messageLength <= level1 + level2 + level3) {
                        msgs = 3;
                        smsCount = level1 + level2 + level3 - messageLength;
                    } else {
                        if (messageLength <= level1 + level2 + level3 + level4) {
                            msgs = 4;
                            smsCount = level1 + level2 + level3 + level4 - messageLength;
                        } else {
                            // Only unicode reads level5. Its five levels add up to 70 + 64 + 67 +
                            // 67 + 67 = 335, which is the unicode maxLen.
                            if (messageLength <= level1 + level2 + level3 + level4 + level5) {
                                msgs = 5;
                                smsCount = level1 + level2 + level3 + level4 + level5 - messageLength;
                            } else {
                                // Past all five levels the part-space shows 70 and msgs keeps its
                                // previous value.
                                smsCount = 70;
                            }
                        }
                    }
                }
            }

            Log.e("remaining", "" + maxLength);
            Log.e("msgs", "" + msgs);
            Log.e("charsCount", "" + messageLength);

            tvTotalCount.setText("" + messageLength);
            tvLeftCount.setText("" + smsCount);
            tvMaxCount.setText("" + maxLength);
            tvCount.setText("" + msgs);
        }
    }
}
