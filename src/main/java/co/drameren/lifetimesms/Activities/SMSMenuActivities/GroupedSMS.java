/*
 * Runs a screen that composes a plain-text, Unicode or voice message and sends it to contact
 * groups through the server. init wires the views and loads the saved login record; clickListeners
 * and getSingleSMSData then attach listeners that keep the shared fields mask, type, voiceId,
 * dateNTime, start and end matching the widgets, while countMessage keeps the length counters
 * current. On send, hitSendSingleSMS checks the inputs, and callFinalAPI or callVoiceAPI posts the
 * request. A status of 1 passes the returned key to showProgressRoute, which polls until
 * processing ends. counterDialog then shows the totals, and confirming calls sendSMS with that
 * same key, which finishes the activity on success.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import co.drameren.lifetimesms.Adapters.SpinnerAdapter;
import co.drameren.lifetimesms.Adapters.SpinnerAdapterLanguages;
import co.drameren.lifetimesms.Adapters.SpinnerAdapterVoices;
import co.drameren.lifetimesms.Adapters.TemplatesSpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Fragments.GroupsDialog;
import co.drameren.lifetimesms.Libs.switchdatetime.SwitchDateTimeDialogFragment;
import co.drameren.lifetimesms.Models.FileUploadResponse;
import co.drameren.lifetimesms.Models.FinalHitResponse;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.Template;
import co.drameren.lifetimesms.Models.Voice;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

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

/**
 * The progress dialog pd and the flag ignore are shared by the send, poll and confirm steps, so
 * only one send flow should be active at a time.
 */
public class GroupedSMS extends BaseActivity {
    ImageView ivBack;
    Typeface font;
    AppCompatSpinner spinner;
    SpinnerAdapter adapter;
    CustomEditText etSender;
    CustomTextView tvDateNTime;
    LinearLayout llDateNTime;
    SwitchCompat switchButton;
    CustomTextView tvTotalCount, tvLeftCount, tvMaxCount;
    CustomTextView tvCount;
    AppCompatSpinner spinnerLanguages, spinnerVoices;
    SpinnerAdapterLanguages spinnerAdapterLanguages;
    CustomEditText etMessage;
    RadioGroup rg;
    RadioButton rbText, rbUnicode, rbVoice;
    LinearLayout llLanguages, llMessage, llCounts, llVoices;
    CustomTextView tvTermsNCondition;
    CustomButton btnSend;
    TinyDB tinyDB;
    LoginResponse loginResponse;
    LinearLayout btnTemplates;
    /**
     * Each of these holds one value that is later sent as a request field. mask is the sender
     * name, type is "text", "unicode" or "voice", dateNTime is the formatted schedule time, and
     * voiceId is the selected voice id as a string. An empty string means "not chosen" and is
     * checked before sending.
     */
    String mask = "", type = "", dateNTime = "", voiceId = "";
    /**
     * Follows the schedule switch. hitSendSingleSMS reads switchButton.isChecked() directly
     * instead of this field.
     */
    Boolean schedule = false;
    ProgressDialog pd;
    /**
     * Keeps the polling loop in showProgressRoute running while true. It is set back to true at
     * the start of each poll and set to false once the server reports processing finished (ignore
     * == 0).
     */
    Boolean ignore = true;
    SwitchCompat switchLimit;
    LinearLayout llLimit;
    CustomEditText etStarting, etEnd;
    /**
     * Optional range limits sent as the start and end fields. Both are empty strings when the
     * limit switch is off.
     */
    String start = "", end = "";
    public static CustomTextView tvContacts;
    /**
     * The group entries that become the "to" parts of the send request. It is static, so it
     * outlives any single activity instance. Nothing in this class adds entries, but it is cleared
     * on create and before the groups dialog opens, and sending is refused while it is empty.
     */
    public static ArrayList<String> tempList = new ArrayList<>();
    String template = "";
    /**
     * Each character in this set adds one extra unit to the counted length in countMessage,
     * because it is counted twice.
     */
    Set<Character> specialChars = new HashSet<Character>();
    /**
     * Number of message parts needed for the current text. countMessage updates it, and the radio
     * listener resets it to 1 when the mode changes.
     */
    int msgs = 1;
    /**
     * Total character capacity of the current mode. In text mode it is 612, which is 160 + 146 +
     * 153 + 153, the sum of level1 to level4. countMessage reports "remaining" as maxLen minus the
     * counted length.
     */
    int maxLen = 612;
    /**
     * Running capacity limits for each message part. A message needs part N once its counted
     * length passes the sum of levels 1 to N-1. The radio listener swaps these between the text
     * values and the Unicode values.
     */
    int level1 = 160;
    int level2 = 146;
    int level3 = 153;
    int level4 = 153;
    /**
     * Capacity of a fifth part. Only the Unicode branch of countMessage uses it, which allows
     * Unicode messages up to five parts while text messages go up to four.
     */
    int level5 = 67;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_sms);

        // Keeps the display awake while this screen is showing.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getSupportActionBar().hide();
        // tempList is static, so it is cleared here so that groups picked on an earlier visit are
        // not sent again.
        tempList = new ArrayList<>();

        // init must run first, because the two later calls use the views and the loginResponse it
        // assigns.
        init();
        clickListeners();
        getSingleSMSData();
    }

    private void init() {
        font = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        // Rebuilds the logged-in user's record from the JSON stored under "LoginData". Its masks,
        // templates, voices, permissions and session id drive the rest of the screen.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        // Characters counted twice toward the message length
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
        tvTotalCount.setText("0");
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

        // Sets up the layout and type to match whichever radio button the layout starts with
        // checked. If none is checked, type stays empty and no branch of hitSendSingleSMS can
        // send.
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

        // Recounts after each edit. Any type other than "text" (including "voice" or empty) is
        // counted with the Unicode rules.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (type.equals("text")) {
                    countMessage(SingleSMS.TextType.TEXT, s.toString());
                } else {
                    countMessage(SingleSMS.TextType.UNICODE, s.toString());
                }
            }
        });

    }

    /**
     * Wires the back arrow, the schedule and limit switches, the terms link, the send button and
     * the groups picker. It also adds a second text watcher on the message field.
     */
    private void clickListeners() {
        ivBack.setOnClickListener(v -> finish());
        tvDateNTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // Shows the date row only while scheduling is on. Turning it off clears dateNTime, so an
        // unscheduled send posts an empty date field.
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
                // Opens the terms page in an external browser using an ACTION_VIEW intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")));
            }
        });

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged runs before afterTextChanged. The countMessage call from the
                // watcher added in init therefore runs last and replaces the values written here.
                tvMaxCount.setText("" + getRemainingCharactersLength(etMessage, 612));

                // A rough part count that uses integer division by 160. For example, 320
                // characters gives x = 2, which is shown as 3.
                int x = etMessage.getText().length() / 160;
                Log.e("x", "" + x);

                tvCount.setText("" + (x + 1));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With open masking the sender name is typed freely, so it is re-read at click
                // time. The value captured in getSingleSMSData would be stale.
                if (loginResponse.getOpenMasking() == 1) {
                    mask = etSender.getText().toString();
                }

                hitSendSingleSMS();
            }
        });

        // Turning the switch on copies whatever is typed at that moment. hitSendSingleSMS reads
        // the fields again at send time, so later edits are still picked up. Turning it off clears
        // both limits to empty strings.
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

        tvContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh selection each time the groups dialog opens, so groups chosen
                // before are dropped.
                tempList = new ArrayList<>();
                GroupsDialog.display(getSupportFragmentManager());
            }
        });
    }

    /**
     * Returns maxLength minus the current text length. For example, 100 characters against 612
     * gives 512. The result goes negative when the text is longer than the limit.
     */
    public int getRemainingCharactersLength(CustomEditText editText, int maxLength) {
        int length = editText.getText().length();
        return maxLength - length;
    }

    private int mod(int x, int y) {
        int result = x % y;
        return result < 0 ? result + y : result;
    }

    /**
     * Shows a modal template picker. The etMessage parameter shadows the field of the same name.
     * The shared field template carries the spinner choice to the confirm button.
     */
    public void templatesDialogBox(ArrayList<Template> list, CustomEditText etMessage) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_templates);
        dialog.setCancelable(false);

        AppCompatSpinner spinner = dialog.findViewById(R.id.spinnerTemplates);
        TemplatesSpinnerAdapter adapter = new TemplatesSpinnerAdapter(GroupedSMS.this, R.layout.custom_spinner_item, list);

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

        // Each selection overwrites the template field, so Confirm always uses the most recently
        // selected entry. The first entry is the placeholder added by the templates button.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                template = list.get(position).getMessage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                template = "";
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing the text triggers both text watchers, so the counters update for the
                // inserted template.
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
     * Opens a 24-hour date and time picker. The earliest selectable time is now, and the current
     * time is the default selection.
     */
    private void showDatePickerDialog() {
        final SwitchDateTimeDialogFragment dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                "Select Date and Time",
                "Confirm",
                "Cancel"
        );

        final Calendar myCalendar = Calendar.getInstance();

        dateTimeFragment.startAtCalendarView();

        dateTimeFragment.set24HoursMode(true);
        dateTimeFragment.setMinimumDateTime(myCalendar.getTime());
        dateTimeFragment.setMaximumDateTime(new GregorianCalendar(2050, Calendar.DECEMBER, 31).getTime());
        dateTimeFragment.setDefaultDateTime(myCalendar.getTime());

        try {
            // The month-and-day format can throw a checked exception. It is only logged, and the
            // picker still opens.
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("dd MMMM", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            Log.e("Date", e.getMessage());
        }

        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                new DateFormat();
                // Formats the choice as day-month-year followed by 24-hour time. This exact string
                // becomes dateNTime and is posted as the schedule field.
                String time = "" + DateFormat.format("dd-MM-yyyy HH:mm:ss", date);
                Log.e("time", time);
                tvDateNTime.setText(time);
                dateNTime = time;
            }

            @Override
            public void onNegativeButtonClick(Date date) {
                // Cancelling clears the chosen time. If the schedule switch is still on,
                // hitSendSingleSMS then refuses to send until a new time is picked.
                tvDateNTime.setText("");
                tvDateNTime.setHint("Add Date and Time");
                dateNTime = "";
            }
        });

        dateTimeFragment.show(getSupportFragmentManager(), "dialog_time");

    }

    /**
     * Sets up the sender source, the message-type radio group, the templates button and the voices
     * spinner from loginResponse.
     */
    public void getSingleSMSData() {

        // openMasking 0 restricts the sender to the masks in the login record, picked from a
        // spinner. Any other value shows a free-text sender field instead.
        if (loginResponse.getOpenMasking() == 0) {
            spinner.setVisibility(View.VISIBLE);
            etSender.setVisibility(View.GONE);
            adapter = new SpinnerAdapter(this, R.layout.custom_spinner_item, loginResponse.getMasks());
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner adapter is built from getMasks(), so a position indexes that
                    // same list.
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
            // Reads the sender field as it is right now. The send button reads it again before
            // sending.
            mask = etSender.getText().toString();
        }

        // Changing the mode switches the visible sections and loads that mode's part limits. It
        // then recounts the existing text at once, so the counters never show figures from the
        // previous mode.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == rbText.getId()) {
                    llMessage.setVisibility(View.VISIBLE);
                    llCounts.setVisibility(View.VISIBLE);
                    llLanguages.setVisibility(View.GONE);
                    llVoices.setVisibility(View.GONE);
                    type = "text";
                    // Text mode limits: 160 + 146 + 153 + 153 = 612 = maxLen.
                    msgs = 1;
                    maxLen = 612;
                    level1 = 160;
                    level2 = 146;
                    level3 = 153;
                    level4 = 153;
                    countMessage(SingleSMS.TextType.TEXT, etMessage.getText().toString());

                } else if (i == rbUnicode.getId()) {
                    llMessage.setVisibility(View.VISIBLE);
                    llCounts.setVisibility(View.VISIBLE);
                    llLanguages.setVisibility(View.VISIBLE);
                    llVoices.setVisibility(View.GONE);
                    type = "unicode";
                    // Rebuilds the language list and its adapter on every switch to Unicode. The
                    // selection listener does nothing, so the chosen language is not sent.
                    ArrayList<String> languages = new ArrayList<>();
                    languages.add("English");
                    languages.add("Urdu");

                    spinnerAdapterLanguages = new SpinnerAdapterLanguages(GroupedSMS.this, R.layout.custom_spinner_item, languages);
                    spinnerLanguages.setAdapter(spinnerAdapterLanguages);

                    spinnerLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    msgs = 1;
                    // Unicode limits: 70 + 64 + 67 + 67 + level5 67 = 335 = maxLen.
                    maxLen = 335;
                    level1 = 70;
                    level2 = 64;
                    level3 = 67;
                    level4 = 67;
                    // For example, an existing 100-character message becomes 2 parts here, because
                    // it passes 70 but stays within 70 + 64 = 134.
                    countMessage(SingleSMS.TextType.UNICODE, etMessage.getText().toString());

                } else if (i == rbVoice.getId()) {

                    // Voice mode is allowed only when the user's voiceMessage flag equals 1.
                    // Otherwise rbVoice is unchecked and a toast explains why, and the layout and
                    // type set up earlier are not changed.
                    if (loginResponse.getUser().getVoiceMessage() == 1) {
                        llMessage.setVisibility(View.GONE);
                        llCounts.setVisibility(View.GONE);
                        llLanguages.setVisibility(View.GONE);
                        llVoices.setVisibility(View.VISIBLE);
                        type = "voice";

                    } else {
                        rbVoice.setChecked(false);
                        Toast.makeText(GroupedSMS.this, "You are not allowed to send voice messages!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // Templates from the login record are shown with a "Select Template" placeholder in front,
        // so the real templates start at spinner position 1.
        btnTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (loginResponse.getTemplates().size() > 0) {
                    ArrayList<Template> list = new ArrayList<>();

                    Template temp = new Template();
                    temp.setTitle("Select Template");
                    list.add(temp);
                    list.addAll(loginResponse.getTemplates());
                    templatesDialogBox(list, etMessage);

                } else {
                    Toast.makeText(GroupedSMS.this, "No Templates are available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The voice ids are taken from the same getVoices() list that feeds the adapter, so
        // spinner positions line up with list indexes.
        SpinnerAdapterVoices spinnerAdapterVoices = new SpinnerAdapterVoices(this, R.layout.custom_spinner_item, loginResponse.getVoices());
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
    }

    /**
     * Checks the inputs in a fixed order and stops at the first failure, showing a toast: sender
     * name, then at least one group, then the message text or voice choice for the current type,
     * then a schedule time if scheduling is on. Only after all checks pass does it call
     * callFinalAPI or callVoiceAPI.
     */
    public void hitSendSingleSMS() {

        // The limit fields are read again at send time so that text typed after the switch was
        // turned on is included.
        if (llLimit.getVisibility() == View.VISIBLE) {
            start = etStarting.getText().toString();
            end = etEnd.getText().toString();
        }

        if (mask.isEmpty()) {
            Toast.makeText(this, "Please Select any Mask name of type a sender name", Toast.LENGTH_SHORT).show();

        } else {

            Log.e("sizess", "" + tempList.size() + ", temp: " + tempList.size());

            // tempList supplies the recipients, so an empty list would post a request with no "to"
            // parts.
            if (tempList.isEmpty()) {

                Toast.makeText(this, "Please select at least 1 group", Toast.LENGTH_SHORT).show();

            } else {
                
                // The text and unicode branches run the same checks. They differ only in the type
                // value that callFinalAPI sends.
                if (type.equalsIgnoreCase("text")) {
                    String message = etMessage.getText().toString();

                    if (message.isEmpty()) {
                        Toast.makeText(this, "Type a valid message.", Toast.LENGTH_SHORT).show();

                    } else {
                        // The switch state is checked here instead of the schedule field. A
                        // scheduled send needs a time chosen in the picker.
                        if (switchButton.isChecked()) {
                            if (dateNTime.isEmpty()) {
                                Toast.makeText(this, "Please Select Date and Time to schedule or turn off schedule message", Toast.LENGTH_SHORT).show();
                            } else {
                                callFinalAPI(message);
                            }

                        } else {
                            callFinalAPI(message);
                        }
                    }

                } else if (type.equalsIgnoreCase("unicode")) {

                    String message = etMessage.getText().toString();
                    if (message.isEmpty()) {
                        Toast.makeText(this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                    } else {

                        if (switchButton.isChecked()) {
                            if (dateNTime.isEmpty()) {
                                Toast.makeText(this, "Please Select Date and Time to schedule or turn off schedule message", Toast.LENGTH_SHORT).show();

                            } else {
                                callFinalAPI(message);
                            }
                        } else {
                            callFinalAPI(message);
                        }
                    }

                } else if (type.equalsIgnoreCase("voice")) {

                    // Voice sends need no message text, only a selected voice id.
                    if (voiceId.isEmpty()) {
                        Toast.makeText(this, "Select a valid voice.", Toast.LENGTH_SHORT).show();
                    } else {

                        if (switchButton.isChecked()) {
                            if (dateNTime.isEmpty()) {
                                Toast.makeText(this, "Please Select Date and Time to schedule or turn off schedule message", Toast.LENGTH_SHORT).show();
                            } else {
                                callVoiceAPI();
                            }

                        } else {
                            callVoiceAPI();
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts a text or Unicode send to all selected groups as one multipart request, with an empty
     * voice id. For example, three entries in tempList produce three form parts all named "to".
     */
    private void callFinalAPI(String message) {
        pd = createProgressDialog(GroupedSMS.this, "Connecting to server...");
        RequestBody apiSessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        List<MultipartBody.Part> list = new ArrayList<>();

        for (int i = 0; i < tempList.size(); i++) {
            list.add(MultipartBody.Part.createFormData("to", tempList.get(i)));
        }

        Log.e("multiparts", "" + list.size());

        RequestBody requestBodyMessage = RequestBody.create(MediaType.parse("multipart/form-data"), message);
        RequestBody requestBodyType = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        RequestBody requestBodyMask = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
        RequestBody requestBodyVoiceId = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody requestBodyDateNTime = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
        RequestBody requestBodyStart = RequestBody.create(MediaType.parse("multipart/form-data"), start);
        RequestBody requestBodyEnd = RequestBody.create(MediaType.parse("multipart/form-data"), end);

        // Hiding the button while the request is running prevents a second send from being
        // started. Every outcome path below shows it again.
        btnSend.setVisibility(View.GONE);

        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitSendSMSToGroups(apiSessionId, list, requestBodyMessage, requestBodyType,
                        requestBodyMask, requestBodyVoiceId, requestBodyDateNTime, requestBodyStart,
                        requestBodyEnd).enqueue(new Callback<FileUploadResponse>() {
            @Override
            public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 leaves the progress dialog open for showProgressRoute. -402 means
                    // the session expired, and other negative statuses show the server's message.
                    // Other non-negative statuses and unsuccessful HTTP responses close the dialog
                    // and show the button again.
                    if (response.body().getStatus() == 1) {
                        // The progress dialog pd is not dismissed here, because showProgressRoute
                        // reuses its tvTraffic, tvPrice and ll views to show polling progress.
                        btnSend.setVisibility(View.VISIBLE);
                        showProgressRoute(response.body().getKey(), pd);

                    } else if (response.body().getStatus() == -402) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        sessionExpiredDialogBox(GroupedSMS.this, tinyDB);

                    } else if (response.body().getStatus() < 0) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        errorsDialog(response.body().getMessage(), GroupedSMS.this);
                    } else {
                        sendFailed(pd, btnSend);
                    }
                } else {
                    sendFailed(pd, btnSend);
                }
            }

            @Override
            public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                btnSend.setVisibility(View.VISIBLE);
                Toast.makeText(GroupedSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works the same way as callFinalAPI, but the message field is empty and the selected voiceId
     * is sent instead.
     */
    private void callVoiceAPI() {
        pd = createProgressDialog(GroupedSMS.this, "Connecting to server...");

        RequestBody apiSessionId = RequestBody.create(MediaType.parse("multipart/form-data"), loginResponse.getUser().getApiSessionId());
        List<MultipartBody.Part> list = new ArrayList<>();

        for (int i = 0; i < tempList.size(); i++) {
            list.add(MultipartBody.Part.createFormData("to", tempList.get(i)));
        }

        Log.e("multiparts", "" + list.size());

        RequestBody message = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody requestBodyType = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        RequestBody requestBodyMask = RequestBody.create(MediaType.parse("multipart/form-data"), mask);
        RequestBody requestBodyVoiceId = RequestBody.create(MediaType.parse("multipart/form-data"), voiceId);
        RequestBody requestBodyDateNTime = RequestBody.create(MediaType.parse("multipart/form-data"), dateNTime);
        RequestBody requestBodyStart = RequestBody.create(MediaType.parse("multipart/form-data"), start);
        RequestBody requestBodyEnd = RequestBody.create(MediaType.parse("multipart/form-data"), end);

        btnSend.setVisibility(View.GONE);

        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitSendSMSToGroups(apiSessionId, list, message, requestBodyType,
                        requestBodyMask, requestBodyVoiceId, requestBodyDateNTime, requestBodyStart,
                        requestBodyEnd).enqueue(new Callback<FileUploadResponse>() {
            @Override
            public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                if (response.isSuccessful()) {
                    // The statuses are handled the same way as in callFinalAPI: 1 starts polling
                    // with the returned key, -402 opens the session-expired dialog, other negative
                    // values show the server's message, and anything else goes to sendFailed.
                    if (response.body().getStatus() == 1) {
                        btnSend.setVisibility(View.VISIBLE);
                        showProgressRoute(response.body().getKey(), pd);

                    } else if (response.body().getStatus() == -402) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        sessionExpiredDialogBox(GroupedSMS.this, tinyDB);

                    } else if (response.body().getStatus() < 0) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        errorsDialog(response.body().getMessage(), GroupedSMS.this);
                    } else {
                        sendFailed(pd, btnSend);
                    }
                } else {
                    sendFailed(pd, btnSend);
                }
            }

            @Override
            public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                btnSend.setVisibility(View.VISIBLE);
                Toast.makeText(GroupedSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the server's figures for recipients, message count, cost and remaining balance, and
     * asks for confirmation. Confirming hands the same key to sendSMS. Cancelling only closes the
     * dialog, and the send button is already visible again by then.
     */
    private void counterDialog(Response<FileUploadResponse> response) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_counter);
        dialog.setCancelable(false);

        CustomTextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        CustomTextView tvRecipient = dialog.findViewById(R.id.tvRecipient);
        CustomTextView tvMessageCount = dialog.findViewById(R.id.tvMessageCount);
        CustomTextView tvCost = dialog.findViewById(R.id.tvCost);
        CustomTextView tvRemainingBalance = dialog.findViewById(R.id.tvRemainingBalance);

        tvRecipient.setText(response.body().getRecipient() + "");
        tvMessageCount.setText(response.body().getMessageCount() + "");
        tvCost.setText(response.body().getCost() + "");
        tvRemainingBalance.setText(response.body().getLeft() + "");

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A new progress dialog is stored in pd. The earlier one was already dismissed
                // before this dialog opened.
                pd = createProgressDialog(GroupedSMS.this, "Sending SMS...");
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
     * Makes the final confirmation call with the session id and the key from the grouped request.
     * The pd parameter shadows the field and is the dialog created by counterDialog.
     */
    private void sendSMS(ProgressDialog pd, String key) {

        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitConfirmSMS(loginResponse.getUser().getApiSessionId(), key).enqueue(new Callback<FinalHitResponse>() {
            @Override
            public void onResponse(Call<FinalHitResponse> call, Response<FinalHitResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        Toast.makeText(GroupedSMS.this, "SMS sent successfully", Toast.LENGTH_SHORT).show();
                        // Closes the screen once the server confirms the send.
                        finish();

                    } else if (response.body().getStatus() == -402) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        sessionExpiredDialogBox(GroupedSMS.this, tinyDB);

                    } else if (response.body().getStatus() < 0) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        errorsDialog(response.body().getMessage(), GroupedSMS.this);
                    } else {
                        sendFailed(pd, btnSend);
                    }
                } else {
                    sendFailed(pd, btnSend);
                }
            }

            @Override
            public void onFailure(Call<FinalHitResponse> call, Throwable t) {
                t.printStackTrace();
                pd.dismiss();
                btnSend.setVisibility(View.VISIBLE);
                Toast.makeText(GroupedSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Switches the existing progress dialog into progress mode, asks for grouped progress once
     * straight away, and then starts a thread that asks again every two seconds. Polling ends when
     * a response reports ignore == 0, which opens counterDialog, or when an error or failure
     * interrupts the thread.
     */
    private void showProgressRoute(String key, ProgressDialog pd) {
        // Must be set before the thread starts, or the loop would exit straight away after an
        // earlier send had already set the flag to false.
        ignore = true;
        // These views are looked up inside the progress dialog, so the layout used by
        // createProgressDialog must contain them.
        CustomTextView tvTraffic = pd.findViewById(R.id.tvTraffic);
        CustomTextView tvPrice = pd.findViewById(R.id.tvPrice);
        CustomTextView message = pd.findViewById(R.id.text);
        message.setText("Processing groups(s)...");
        LinearLayout ll = pd.findViewById(R.id.ll);
        ll.setVisibility(View.VISIBLE);

        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetGroupedProgress(loginResponse.getUser().getApiSessionId(), key)
                .enqueue(new Callback<FileUploadResponse>() {
                    @Override
                    public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                        if (response.isSuccessful()) {

                            if (response.body().getStatus() == 1) {
                                // ignore == 0 means processing is finished, and the totals are
                                // shown for confirmation. ignore == 1 means it is still running,
                                // so only the price and traffic figures are updated.
                                if (response.body().getIgnore() == 0) {
                                    ignore = false;
                                    pd.dismiss();
                                    counterDialog(response);

                                } else if (response.body().getIgnore() == 1) {
                                    tvPrice.setText(response.body().getPrice() + "");
                                    tvTraffic.setText(response.body().getTraffic() + "");
                                }

                            } else if (response.body().getStatus() == -402) {
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);
                                sessionExpiredDialogBox(GroupedSMS.this, tinyDB);

                            } else if (response.body().getStatus() < 0) {
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);
                                errorsDialog(response.body().getMessage(), GroupedSMS.this);
                            } else {
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                        pd.dismiss();
                        t.printStackTrace();
                        btnSend.setVisibility(View.VISIBLE);
                        Toast.makeText(GroupedSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                    }
                });

        Log.e("debigging", "1");

        Handler handler = new Handler();

        // Poll the grouped progress every two seconds until processing is done
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Log.e("debigging", "2");

                    // The loop condition and the check after sleep both read the shared flag. If
                    // the flag turned false during the sleep, no further request is made.
                    while (ignore) {
                        Log.e("debigging", "3");
                        sleep(2000);
                        if (!ignore) break;
                        Log.e("debigging", "4");
                        RetrofitClass.getInstance().getWebRequestsInstance()
                                .hitGetGroupedProgress(loginResponse.getUser().getApiSessionId(), key)
                                .enqueue(new Callback<FileUploadResponse>() {
                                    @Override
                                    public void onResponse(Call<FileUploadResponse> call, Response<FileUploadResponse> response) {
                                        Log.e("debigging", "5");
                                        if (response.isSuccessful()) {
                                            Log.e("debigging", "6");
                                            if (response.body().getStatus() == 1) {

                                                Log.e("debigging", "7");
                                                // Polls overlap, so more than one in-flight response
                                                // can report completion. Checking the flag ensures
                                                // that only the first of them opens counterDialog.
                                                if (response.body().getIgnore() == 0 && ignore) {
                                                    // Calls the polling thread's interrupt. If the
                                                    // thread is asleep, sleep throws
                                                    // InterruptedException, the outer catch ends run,
                                                    // and polling stops.
                                                    interrupt();

                                                    Log.e("debigging", "8, ignore: " + response.body().getIgnore());

                                                    try {
                                                        // Retrofit on Android already delivers callbacks on
                                                        // the main thread, so these runOnUiThread blocks run
                                                        // straight away. The flag is still switched inside
                                                        // the block so that it changes together with the
                                                        // dialog.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.e("debigging", "9");
                                                                ignore = false;
                                                                pd.dismiss();
                                                                counterDialog(response);
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                } else if (response.body().getIgnore() == 1) {
                                                    Log.e("debigging", "10, ignore " + response.body().getIgnore());

                                                    try {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.e("debigging", "11, Price: " + response.body().getPrice() + ", Traffic" + response.body().getTraffic());

                                                                tvPrice.setText(response.body().getPrice() + "");
                                                                tvTraffic.setText(response.body().getTraffic() + "");
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            } else if (response.body().getStatus() == -402) {
                                                // A session expiry stops polling and shows the
                                                // session-expired dialog. A status of 0 or any
                                                // positive value other than 1 changes nothing, and
                                                // polling continues.
                                                pd.dismiss();
                                                interrupt();
                                                btnSend.setVisibility(View.VISIBLE);
                                                sessionExpiredDialogBox(GroupedSMS.this, tinyDB);

                                            } else if (response.body().getStatus() < 0) {
                                                interrupt();
                                                pd.dismiss();
                                                btnSend.setVisibility(View.VISIBLE);
                                                errorsDialog(response.body().getMessage(), GroupedSMS.this);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<FileUploadResponse> call, Throwable t) {
                                        // A network failure on any poll stops the whole loop and
                                        // brings the send button back.
                                        pd.dismiss();
                                        t.printStackTrace();
                                        interrupt();
                                        btnSend.setVisibility(View.VISIBLE);
                                        Toast.makeText(GroupedSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Log.e("debigging", "12");

        // The thread is started only after the first request has been queued, so the first repeat
        // request goes out about two seconds after that first one.
        thread.start();
    }

    /**
     * Counts the message and shows four figures: the counted length, the characters left in the
     * current part, the characters left overall, and the number of parts. Special characters count
     * as two, and the part limits come from the current level fields.
     */
    private void countMessage(SingleSMS.TextType textType, String current) {

        int length = current.length();
        if (textType == SingleSMS.TextType.TEXT) {
            // The starting value of what is left in the current part is used only when no part
            // range matches.
            int count = 160;
            int specialCount = 0;
            for (int i = 0; i < current.length(); i++) {

                Character character = current.charAt(i);
                if (specialChars.contains(character))
                    specialCount++;
            }
            // For example, "abc[" has length 4 and one special character, so total is 5, remaining
            // is 612 − 5 = 607, and it fits in part 1 with 155 left.
            int remaining = (maxLen - length) - specialCount;
            int total = (length + specialCount);
            // Each branch checks a running sum of the levels. For example, a total of 200 passes
            // 160 but stays within 160 + 146 = 306, so it needs 2 parts with 106 left.
            if (total <= level1) {
                msgs = 1;
                count = (level1 - total);
            } else if (total <= level1 + level2) {
                msgs = 2;
                count = (level1 + level2 - total);
            } else if (total <= level1 + level2 + level3) {
                msgs = 3;
                count = (level1 + level2 + level3 - total);
            } else if (total <= level1 + level2 + level3 + level4) {
                msgs = 4;
                count = (level1 + level2 + level3 + level4 - total);
            }

            Log.e("remaining", "" + remaining);
            Log.e("msgs", "" + msgs);
            Log.e("charsCount", "" + total);
            tvTotalCount.setText("" + total);
            tvLeftCount.setText("" + count);
            tvMaxCount.setText("" + remaining);
            tvCount.setText(msgs + "");

        } else {
            // Unicode counting works the same way as the text branch, but uses the Unicode level
            // values and allows a fifth part.
            int count = 70;
            int specialCount = 0;
            for (int i = 0; i < current.length(); i++) {

                Character character = current.charAt(i);
                if (specialChars.contains(character))
                    specialCount++;
            }
            // For example, 100 Unicode characters with no specials gives remaining = 335 − 100 =
            // 235.
            int remaining = (maxLen - length) - specialCount;
            int total = (length + specialCount);
            // For example, a total of 100 passes 70 but stays within 70 + 64 = 134, so it needs 2
            // parts with 34 left.
            if (total <= level1) {
                msgs = 1;
                count = (level1 - total);
            } else if (total <= level1 + level2) {
                msgs = 2;
                count = (level1 + level2 - total);
            } else if (total <= level1 + level2 + level3) {
                msgs = 3;
                count = (level1 + level2 + level3 - total);
            } else if (total <= level1 + level2 + level3 + level4) {
                msgs = 4;
                count = (level1 + level2 + level3 + level4 - total);
            } else if (total <= level1 + level2 + level3 + level4 + level5) {
                // The fifth range ends at 335, which equals maxLen in Unicode mode.
                msgs = 5;
                count = (level1 + level2 + level3 + level4 + level5 - total);
            }
            Log.e("remaining", "" + remaining);
            Log.e("msgs", "" + msgs);
            Log.e("charsCount", "" + total);
            tvTotalCount.setText("" + total);
            tvLeftCount.setText("" + count);
            tvMaxCount.setText("" + remaining);
            tvCount.setText(msgs + "");
        }
    }

}
