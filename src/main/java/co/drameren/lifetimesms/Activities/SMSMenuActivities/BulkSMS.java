/*
 * Builds a screen for sending one message to many numbers as plain text, unicode text or a
 * recorded voice, using login data stored as JSON in TinyDB. onCreate must run init, then
 * clickListeners, then getSingleSMSData, because the later two use the views and the loginResponse
 * that init sets up. Listeners fill shared string fields (mask, type, dateNTime, voiceId, start,
 * end, template), and hitSendSingleSMS reads them when Send is tapped. Sending takes two steps:
 * hitSendBulkSMS returns a cost summary and a key, counterDialog shows that summary, and only
 * Confirm posts the key through sendSMS. countMessage keeps the length counters current, using the
 * per-part limits that the radio group swaps between text and unicode.
 */
package co.drameren.lifetimesms.Activities.SMSMenuActivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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
import co.drameren.lifetimesms.Libs.switchdatetime.SwitchDateTimeDialogFragment;
import co.drameren.lifetimesms.Models.CoastResponse;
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
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * createProgressDialog, sessionExpiredDialogBox, errorsDialog and sendFailed are called without a
 * receiver and are not defined here, so they come from BaseActivity or one of its ancestors.
 */
public class BulkSMS extends BaseActivity {

    Typeface font;
    SwitchCompat switchButton;
    CustomTextView tvDateNTime, tvTotalCount, tvLeftCount, tvMaxCount, tvCount, tvTermsNCondition;
    LinearLayout llDateNTime, llLanguages, llMessage, llCounts, llVoices,btnTemplates;
    AppCompatSpinner spinnerLanguages, spinnerVoices;
    CustomEditText etNumber, etMessage;
    ImageView ivBack;
    RadioGroup rg;
    RadioButton rbText, rbUnicode, rbVoice;
    SpinnerAdapterLanguages spinnerAdapterLanguages;
    AppCompatSpinner spinner;
    SpinnerAdapter adapter;
    CustomButton btnSend;
    TinyDB tinyDB;
    LoginResponse loginResponse;
    ProgressDialog pd;
    SwitchCompat switchLimit;
    LinearLayout llLimit;
    CustomEditText etStarting, etEnd, etSender;
    /**
     * An empty string in these fields means "not chosen". hitSendSingleSMS refuses to send with an
     * empty mask, or with an empty voiceId in voice mode. An empty dateNTime means the message
     * goes out immediately, and empty start and end mean no range limit is sent. type holds
     * "text", "unicode" or "voice" and picks the branch in hitSendSingleSMS.
     */
    String mask = "", type = "", dateNTime = "", voiceId = "", start = "", end = "", template="";
    Boolean schedule = false;
    /**
     * Filled in init. countMessage adds one extra unit for each character found in this set, so
     * each of them costs two units of message length.
     */
    Set<Character> specialChars= new HashSet<>();
    /**
     * Part count from the last countMessage call. It is reset to 1 each time the radio group
     * switches between text and unicode.
     */
    int msgs = 1;
    /**
     * Total weighted capacity shown in tvMaxCount as "remaining": 612 in text mode and 335 in
     * unicode mode. Either value equals the sum of the per-part levels for that mode.
     */
    int maxLen = 612;
    /**
     * Per-part capacities. countMessage compares the weighted length against their running sums,
     * which in text mode are 160, 306, 459 and 612 for one to four parts. The radio listener swaps
     * in 70, 64, 67 and 67 for unicode.
     */
    int level1 = 160;
    int level2 = 146;
    int level3 = 153;
    int level4 = 153;
    /**
     * level5 is read only by the unicode branch of countMessage and is never reassigned. The
     * unicode total is therefore 70 + 64 + 67 + 67 + 67 = 335, which equals the unicode maxLen.
     */
    int level5 = 67;

    /**
     * The window flag keeps the screen on while this activity is visible. The action bar is hidden
     * because the layout supplies its own back button (ivBack).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_sms);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().hide();
        init();
        clickListeners();
        getSingleSMSData();
    }

    private void init() {
        // Loads the font from the app's assets. It is applied to the schedule switch and the three
        // radio buttons.
        font = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        ivBack = findViewById(R.id.ivBack);
        tinyDB = new TinyDB(this);
        // Every later step reads loginResponse (masks, templates, voices, permissions, session
        // id), so this screen depends on a login having stored "LoginData" first.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        spinner = findViewById(R.id.spinner);
        etSender = findViewById(R.id.etSender);
        switchButton = findViewById(R.id.switchButton);
        switchButton.setTypeface(font);
        // Characters that count twice toward the message length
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
        tvDateNTime = findViewById(R.id.tvDateNTime);
        llDateNTime = findViewById(R.id.llDateNTime);

        tvTotalCount = findViewById(R.id.tvTotalCount);
        tvLeftCount = findViewById(R.id.tvLeftCount);
        tvMaxCount = findViewById(R.id.tvMaxCount);
        tvCount = findViewById(R.id.tvCount);
        // Starting counter values for an empty text-mode message: 0 units, 160 left in the first
        // part, 612 in total, 0 parts. They are replaced as soon as countMessage runs.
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
        etNumber = findViewById(R.id.etNumber);
        // Matches the visible sections and type to whichever radio button the layout checks
        // initially. The group listener set in getSingleSMSData reacts only to later changes, so
        // this initial sync is still needed.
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
        // Recounts after every edit, including text placed by the template dialog. Any type other
        // than "text" takes the unicode branch, so voice mode counts too, even though the message
        // box is hidden there.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (type.equals("text")) {
                    countMessage(SingleSMS.TextType.TEXT, editable.toString());
                } else {
                    countMessage(SingleSMS.TextType.UNICODE, editable.toString());
                }
            }
        });
    }

    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvDateNTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });
        // Turning scheduling off also clears dateNTime, so a time picked earlier is not sent once
        // the switch is off.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llDateNTime.setVisibility(View.VISIBLE);
                } else {
                    llDateNTime.setVisibility(View.GONE);
                    dateNTime = "";
                }
            }
        });

        tvTermsNCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in whatever app handles a VIEW intent for the parsed URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")));
            }
        });

        // A second watcher on the same field. Android calls every watcher's onTextChanged before
        // any afterTextChanged, so the values written here are overwritten by countMessage from
        // the watcher added in init.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvMaxCount.setText(getRemainingCharactersLength(etMessage,612)+"");
                // Rough part estimate from the raw length: 320 characters gives 320 / 160 = 2 by
                // integer division, shown as 3.
                int msgCount = etMessage.getText().length();
                msgCount = msgCount / 160;
                Log.e("x", "" + msgCount);
                tvCount.setText("" + (msgCount +1 ));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With open masking the sender name is typed freely, so it is read at tap time.
                // The value taken in getSingleSMSData was read only once, at setup.
                if (loginResponse.getOpenMasking() == 1) {
                    mask = etSender.getText().toString();
                }
                hitSendSingleSMS();
            }
        });

        switchLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // start and end are read here when the switch turns on, but the fields are usually
                // still empty at that point. hitSendSingleSMS reads them again before sending.
                if (b) {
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
     * Returns the limit minus the current text length. For example, 612 with 12 characters typed
     * gives 600, and the result goes negative once the text is longer than the limit.
     */
    public int getRemainingCharactersLength(CustomEditText et, int count) {
        int charSize = et.getText().length();
        int remainChar = count - charSize;
        return remainChar;
    }
    private int mod(int x, int y) {
        int result = x % y;
        return result < 0 ? result + y : result;
    }

    /**
     * Shows a modal picker of templates. Confirm copies the chosen template's message into the
     * given edit text, and that edit runs the text watchers and recounts the message. Cancel and
     * the cross close the dialog without changing the text. The selection is held in the
     * activity's template field, which is shared across dialog openings.
     */
    public void templatesDialogBox(ArrayList<Template> templatesList, CustomEditText etMessage) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_templates);
        dialog.setCancelable(false);
        AppCompatSpinner spinner = dialog.findViewById(R.id.spinnerTemplates);
        TemplatesSpinnerAdapter adapter = new TemplatesSpinnerAdapter(this, R.layout.custom_spinner_item, templatesList);
        CustomTextView tvConfirm = dialog.findViewById(R.id.tvConfirm), tvCancel = dialog.findViewById(R.id.tvCancel);
        ImageView ivCross = dialog.findViewById(R.id.ivCross);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        spinner.setAdapter(adapter);
        // A Spinner reports its initial selection as well, so template is set to the first entry's
        // message as soon as the dialog lays out. That first entry is the placeholder added by
        // btnTemplates.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                template = templatesList.get(i).getMessage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                template ="";
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes whatever selection the spinner last reported, including the placeholder
                // entry's message if no other entry was chosen.
                etMessage.setText(template);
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
     * Opens a date and time picker that starts on the calendar view in 24-hour mode. It cannot go
     * earlier than the moment it opens or later than the end of 2050, and it starts at the current
     * time.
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

        // If the library rejects the month and day format, the error is only logged and the picker
        // shows its own default format.
        try {
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("dd MMMM", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            Log.e("Date", e.getMessage());
        }

        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                DateFormat format = new DateFormat();
                // Formats the chosen date as day-month-year and 24-hour time with seconds. That
                // string is shown on screen and also sent to the server as dateNTime.
                String time = "" + format.format("dd-MM-yyyy HH:mm:ss", date);
                Log.e("time", time);
                tvDateNTime.setText(time);
                dateNTime = time;
            }

            @Override
            public void onNegativeButtonClick(Date date) {
                // Cancelling clears any earlier choice, so with the switch still on,
                // hitSendSingleSMS will ask for a date again.
                tvDateNTime.setText("");
                tvDateNTime.setHint("Add Date and Time");
                dateNTime = "";
            }
        });
        dateTimeFragment.show(getSupportFragmentManager(), "dialog_time");
    }

    /**
     * Wires the login-dependent parts of the screen. It sets up the sender input according to
     * openMasking, the radio listener that changes mode and counting limits, the templates button,
     * and the voice spinner. It must run after init, because it uses loginResponse and the views
     * bound there.
     */
    public void getSingleSMSData() {
        // With openMasking equal to 0, the user must pick one of the account's preset masks.
        // Otherwise the sender spinner is hidden and the sender is typed into etSender.
        if (loginResponse.getOpenMasking() == 0) {
            spinner.setVisibility(View.VISIBLE);
            etSender.setVisibility(View.GONE);
            adapter = new SpinnerAdapter(this, R.layout.custom_spinner_item, loginResponse.getMasks());
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The spinner reports its first entry on layout, so with a non-empty mask
                    // list, mask is filled before the user touches it.
                    mask = loginResponse.getMasks().get(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    mask = "";
                }
            });
        } else {
            spinner.setVisibility(View.GONE);
            etSender.setVisibility(View.VISIBLE);
            mask = etSender.getText().toString();
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each mode switch restores that mode's limits and recounts the current text at
                // once, so the counters reflect the new encoding without waiting for an edit.
                if (i == rbText.getId()) {
                    llMessage.setVisibility(View.VISIBLE);
                    llCounts.setVisibility(View.VISIBLE);
                    llLanguages.setVisibility(View.GONE);
                    llVoices.setVisibility(View.GONE);
                    type = "text";
                    msgs = 1;
                    maxLen = 612;
                    level1 = 160;
                    level2 = 146;
                    level3 = 153;
                    level4 = 153;
                    countMessage(SingleSMS.TextType.TEXT,etMessage.getText().toString());
                } else if (i == rbUnicode.getId()) {
                    llMessage.setVisibility(View.VISIBLE);
                    llCounts.setVisibility(View.VISIBLE);
                    llLanguages.setVisibility(View.VISIBLE);
                    llVoices.setVisibility(View.GONE);
                    type = "unicode";
                    // The language spinner gets a single "Urdu" entry. Its selection is not stored
                    // anywhere or sent with the request.
                    ArrayList<String> languagesList = new ArrayList<>();
                    languagesList.add("Urdu");
                    spinnerAdapterLanguages = new SpinnerAdapterLanguages(BulkSMS.this, R.layout.custom_spinner_item, languagesList);
                    spinnerLanguages.setAdapter(spinnerAdapterLanguages);
                    spinnerLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // Unicode limits: 70 + 64 + 67 + 67 + level5 67 = 335.
                    msgs = 1;
                    maxLen = 335;
                    level1 = 70;
                    level2 = 64;
                    level3 = 67;
                    level4 = 67;
                    countMessage(SingleSMS.TextType.UNICODE,etMessage.getText().toString());
                } else if (i == rbVoice.getId()) {
                    // Voice mode is allowed only when the user's voiceMessage flag is 1. Otherwise
                    // the button is unchecked again and a toast explains why. type is not assigned
                    // in that case, so the previous mode stays in effect for sending.
                    if (loginResponse.getUser().getVoiceMessage() == 1) {
                        llMessage.setVisibility(View.GONE);
                        llCounts.setVisibility(View.GONE);
                        llLanguages.setVisibility(View.GONE);
                        llVoices.setVisibility(View.VISIBLE);
                        type = "voice";
                    } else {
                        rbVoice.setChecked(false);
                        Toast.makeText(BulkSMS.this, "You are not allowed to send voice messages!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog only when the account has at least one template. A "Select
                // Template" entry is placed first, so the spinner opens on a prompt and the real
                // templates begin at index 1.
                if(loginResponse.getTemplates().size()>0){
                    ArrayList<Template> templateList = new ArrayList<>();
                    Template template = new Template();
                    template.setTitle("Select Template");
                    templateList.add(template);
                    templateList.addAll(loginResponse.getTemplates());
                    templatesDialogBox(templateList,etMessage);
                }else{
                    Toast.makeText(BulkSMS.this, "No Templates are available.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Fills the voice spinner from the account's voices. The selected voice's id is stored as
        // a string in voiceId, and nothing is selected after onNothingSelected.
        SpinnerAdapterVoices spinnerAdapter = new SpinnerAdapterVoices(this, R.layout.custom_spinner_item, loginResponse.getVoices());
        spinnerVoices.setAdapter(spinnerAdapter);
        spinnerVoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                voiceId = "" + loginResponse.getVoices().get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                voiceId = "";
            }
        });


    }

    /**
     * Validates the inputs in order (sender mask, receiver, then the message or the voice, then
     * the schedule) and stops at the first failure with a toast. If all checks pass, it posts the
     * bulk request. The text and unicode branches send the same request with the typed message.
     * The voice branch sends an empty message and the chosen voiceId. The response leads to the
     * confirmation dialog, a session-expired dialog, a server error dialog, or sendFailed.
     */
    public void hitSendSingleSMS() {
        // The limit fields are read again here, because the user may have typed into them after
        // turning the switch on.
        if (llLimit.getVisibility() == View.VISIBLE) {
            start = etStarting.getText().toString();
            end = etEnd.getText().toString();
        }
        if (mask.isEmpty()) {
            Toast.makeText(BulkSMS.this, "Please Select any Mask name of type a sender name", Toast.LENGTH_SHORT).show();
        } else {
            // The receiver text is sent as typed. The only check is that it is not empty.
            String receiver = etNumber.getText().toString();
            if (receiver.isEmpty()) {
                Toast.makeText(BulkSMS.this, "Please type a valid number", Toast.LENGTH_SHORT).show();
            } else {
                if (type.equalsIgnoreCase("text")) {
                    String message = etMessage.getText().toString();
                    if (message.isEmpty()) {
                        Toast.makeText(BulkSMS.this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                    } else {
                        // A schedule needs a picked time. With the switch off, dateNTime is empty
                        // (the switch cleared it), so the SMS goes out now.
                        if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(BulkSMS.this, "Please Select Date and Time to schedule or turn off schedule message", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                                // Send is hidden while the request is in flight, so the user
                                // cannot post a second request. Each outcome below shows it again.
                                pd = createProgressDialog(BulkSMS.this, "");
                                btnSend.setVisibility(View.GONE);
                                // Arguments in order: session id, receivers, message, type, mask,
                                // voice id (empty for text), schedule time (empty means send now),
                                // and range start and end (empty when the limit switch is off).
                                RetrofitClass.getInstance().getWebRequestsInstance().hitSendBulkSMS(loginResponse.getUser().getApiSessionId(), receiver, message, type, mask, "", dateNTime, start, end).enqueue(new Callback<CoastResponse>() {
                                    @Override
                                    public void onResponse(Call<CoastResponse> call, Response<CoastResponse> response) {
                                        if (response.isSuccessful()) {
                                            // Status 1 means the server priced the send. The
                                            // summary and key go to counterDialog, and nothing is
                                            // delivered until the user confirms there.
                                            if (response.body().getStatus() == 1) {
                                                pd.dismiss();
                                                btnSend.setVisibility(View.VISIBLE);
                                                counterDialog(response);
                                            } else if (response.body().getStatus() == -402) {
                                                pd.dismiss();
                                                btnSend.setVisibility(View.VISIBLE);
                                                sessionExpiredDialogBox(BulkSMS.this, tinyDB);
                                            } else if (response.body().getStatus() < 0) {
                                                pd.dismiss();
                                                btnSend.setVisibility(View.VISIBLE);
                                                errorsDialog(response.body().getMessage(), BulkSMS.this);
                                            } else {
                                                sendFailed(pd, btnSend);
                                            }
                                        } else {
                                            sendFailed(pd, btnSend);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<CoastResponse> call, Throwable t) {
                                        // Network or parsing failure: the stack trace is printed,
                                        // the dialog closed, Send restored and a toast shown.
                                        t.printStackTrace();
                                        pd.dismiss();
                                        btnSend.setVisibility(View.VISIBLE);
                                        Toast.makeText(BulkSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // Same validation and request as the text branch. Only the type string
                    // differs, and that string was already set by the radio listener.
                    if (type.equalsIgnoreCase("unicode")) {
                        String message = etMessage.getText().toString();
                        if (message.isEmpty()) {
                            Toast.makeText(BulkSMS.this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (switchButton.isChecked() && dateNTime.isEmpty()) {
                                Toast.makeText(BulkSMS.this, "Please Select Date and Time to schedule or turn off schedule message", Toast.LENGTH_SHORT).show();
                            } else {
                                if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                                    pd = createProgressDialog(BulkSMS.this, "");
                                    btnSend.setVisibility(View.GONE);
                                    RetrofitClass.getInstance().getWebRequestsInstance().hitSendBulkSMS(loginResponse.getUser().getApiSessionId(), receiver, message, type, mask, "", dateNTime, start, end).enqueue(new Callback<CoastResponse>() {
                                        @Override
                                        public void onResponse(Call<CoastResponse> call, Response<CoastResponse> response) {
                                            if (response.isSuccessful()) {
                                                if (response.body().getStatus() == 1) {
                                                    pd.dismiss();
                                                    btnSend.setVisibility(View.VISIBLE);
                                                    counterDialog(response);
                                                } else if (response.body().getStatus() == -402) {
                                                    pd.dismiss();
                                                    btnSend.setVisibility(View.VISIBLE);
                                                    sessionExpiredDialogBox(BulkSMS.this, tinyDB);
                                                } else if (response.body().getStatus() < 0) {
                                                    pd.dismiss();
                                                    btnSend.setVisibility(View.VISIBLE);
                                                    errorsDialog(response.body().getMessage(), BulkSMS.this);
                                                } else {
                                                    sendFailed(pd, btnSend);
                                                }
                                            } else {
                                                sendFailed(pd, btnSend);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<CoastResponse> call, Throwable t) {
                                            t.printStackTrace();
                                            pd.dismiss();
                                            btnSend.setVisibility(View.VISIBLE);
                                            Toast.makeText(BulkSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // Voice sends need a chosen voice instead of a message. The message
                        // argument is empty and voiceId carries the selection.
                        if (type.equalsIgnoreCase("voice")) {
                            if (voiceId.isEmpty()) {
                                Toast.makeText(BulkSMS.this, "Select a valid voice.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (switchButton.isChecked() && dateNTime.isEmpty()) {
                                    Toast.makeText(BulkSMS.this, "Please Select Date and Time to schedule or turn off schedule message", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                                        pd = createProgressDialog(BulkSMS.this, "");
                                        btnSend.setVisibility(View.GONE);
                                        RetrofitClass.getInstance().getWebRequestsInstance().hitSendBulkSMS(loginResponse.getUser().getApiSessionId(), receiver, "", type, mask, voiceId, dateNTime, start, end).enqueue(new Callback<CoastResponse>() {
                                            @Override
                                            public void onResponse(Call<CoastResponse> call, Response<CoastResponse> response) {
                                                if (response.isSuccessful()) {
                                                    if (response.body().getStatus() == 1) {
                                                        pd.dismiss();
                                                        btnSend.setVisibility(View.VISIBLE);
                                                        counterDialog(response);
                                                    } else if (response.body().getStatus() == -402) {
                                                        pd.dismiss();
                                                        btnSend.setVisibility(View.VISIBLE);
                                                        sessionExpiredDialogBox(BulkSMS.this, tinyDB);
                                                    } else if (response.body().getStatus() < 0) {
                                                        pd.dismiss();
                                                        btnSend.setVisibility(View.VISIBLE);
                                                        errorsDialog(response.body().getMessage(), BulkSMS.this);
                                                    } else {
                                                        sendFailed(pd, btnSend);
                                                    }
                                                } else {
                                                    sendFailed(pd, btnSend);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<CoastResponse> call, Throwable t) {
                                                t.printStackTrace();
                                                pd.dismiss();
                                                btnSend.setVisibility(View.VISIBLE);
                                                Toast.makeText(BulkSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the server's quote (recipient count, message count, cost and remaining balance) in a
     * dialog that cannot be dismissed by tapping outside, so the user must choose. Confirm starts
     * the second step with the key from the quote. Cancel only closes the dialog, and nothing
     * further is sent.
     */
    private void counterDialog(Response<CoastResponse> response) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_counter);
        dialog.setCancelable(false);
        CustomTextView tvConfirm = dialog.findViewById(R.id.tvConfirm), tvCancel = dialog.findViewById(R.id.tvCancel), tvRecipient = dialog.findViewById(R.id.tvRecipient), tvMessageCount = dialog.findViewById(R.id.tvMessageCount), tvCost = dialog.findViewById(R.id.tvCost), tvRemainingBalance = dialog.findViewById(R.id.tvRemainingBalance);
        tvRecipient.setText("" + response.body().getRecipient());
        tvMessageCount.setText("" + response.body().getMessageCount());
        tvCost.setText("" + response.body().getCost());
        tvRemainingBalance.setText("" + response.body().getLeft());
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // A new progress dialog is stored in the field and also passed in, so sendSMS
                // closes the one it was given.
                pd = createProgressDialog(BulkSMS.this, "");
                sendSMS(pd, response.body().getKey());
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
     * Second step of the send: posts the key from the quote with the session id. On status 1 it
     * shows a success toast and finishes the activity. The other statuses are handled the same way
     * as in hitSendSingleSMS. The pd parameter hides the field of the same name.
     */
    private void sendSMS(ProgressDialog pd, String key) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitConfirmSMS(loginResponse.getUser().getApiSessionId(), key).enqueue(new Callback<FinalHitResponse>() {
            @Override
            public void onResponse(Call<FinalHitResponse> call, Response<FinalHitResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 1) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        Toast.makeText(BulkSMS.this, "SMS sent successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (response.body().getStatus() == -402) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        sessionExpiredDialogBox(BulkSMS.this, tinyDB);
                    } else if (response.body().getStatus() < 0) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        errorsDialog(response.body().getMessage(), BulkSMS.this);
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
                Toast.makeText(BulkSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Computes the weighted length, the part count, the space left in the current part and the
     * total space left, then writes them to the four counters. Each character in specialChars
     * counts twice. Text mode has four part limits and unicode mode has five. Both read the level
     * and maxLen fields that the radio listener sets.
     */
    private void countMessage(SingleSMS.TextType type, String text) {
        int remaining;
        // Starts as the raw length and becomes the weighted length once the special-character
        // count is added below.
        int msgCount = text.length();
        if (type == SingleSMS.TextType.TEXT) {
            int number = 0;
            int leftSpace = 160;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (specialChars.contains(ch)) {
                    number++;
                }
            }
            // remaining uses the weighted length. Example in text mode: 200 characters including 2
            // braces weigh 202, so remaining is 612 - 202 = 410.
            remaining = maxLen - msgCount - number;
            msgCount = msgCount + number;
            // Picks the first cumulative threshold that fits. Continuing the example, 202 is above
            // 160 but at most 306, so there are 2 parts and 306 - 202 = 104 left in the current
            // part.
            if (msgCount <= level1) {
                msgs = 1;
                leftSpace = level1 - msgCount;
            } else if (msgCount <= level1 + level2) {
                msgs = 2;
                leftSpace = (level1 + level2) - msgCount;
            } else if (msgCount <= level1 + level2 + level3) {
                msgs = 3;
                leftSpace = (level1 + level2 + level3) - msgCount;
            } else if (msgCount <= level1 + level2 + level3 + level4) {
                msgs = 4;
                leftSpace = (level1 + level2 + level3 + level4) - msgCount;
            }
            Log.e("remaining", "" + remaining);
            Log.e("msgs", "" + msgs);
            Log.e("charsCount", "" + msgCount);
            tvTotalCount.setText("" + msgCount);
            tvLeftCount.setText("" + leftSpace);
            tvMaxCount.setText("" + remaining);
            tvCount.setText("" + msgs);
        } else {
            // Starts from the first unicode part size. It is replaced whenever one of the five
            // thresholds below matches.
            int leftSpace = 70;
            int number = 0;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (specialChars.contains(ch)) {
                    number++;
                }
            }
            // Same weighting as text mode, but against the unicode maxLen of 335. For example, 100
            // weighted characters leave 235.
            remaining = maxLen - msgCount - number;
            msgCount = msgCount + number;
            // Unicode thresholds are 70, 134, 201, 268, 335. For example, 100 weighted characters
            // means 2 parts with 134 - 100 = 34 left.
            if (msgCount <= level1) {
                msgs = 1;
                leftSpace = level1 - msgCount;
            } else if (msgCount <= level1 + level2) {
                msgs = 2;
                leftSpace = (level1 + level2) - msgCount;
            } else if (msgCount <= level1 + level2 + level3) {
                msgs = 3;
                leftSpace = (level1 + level2 + level3) - msgCount;
            } else if (msgCount <= level1 + level2 + level3 + level4) {
                msgs = 4;
                leftSpace = (level1 + level2 + level3 + level4) - msgCount;
            } else if (msgCount <= level1 + level2 + level3 + level4 + level5) {
                msgs = 5;
                leftSpace = (level1 + level2 + level3 + level4 + level5) - msgCount;
            }
            Log.e("remaining", "" + remaining);
            Log.e("msgs", "" + msgs);
            Log.e("charsCount", "" + msgCount);
            tvTotalCount.setText("" + msgCount);
            tvLeftCount.setText("" + leftSpace);
            tvMaxCount.setText("" + remaining);
            tvCount.setText("" + msgs);
        }

    }

}
