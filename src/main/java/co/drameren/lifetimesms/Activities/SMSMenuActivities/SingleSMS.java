/*
 * Lets a logged-in user send one text, unicode or voice message to a single number, either now or
 * at a chosen time, in two server steps. onCreate reads the saved login data and builds views and
 * the date picker in init, attaches listeners in clickListeners, and then fills the sender and
 * voice spinners and the message-type listener in getSingleSMSData. Listeners write shared fields
 * (mask, type, voiceId, dateNTime, template) that hitSendSingleSMS checks and sends to get a
 * quote. counterDialog shows that quote, and on Confirm sendSMS submits the quote's key and closes
 * the activity on success. countMessage keeps the length counters in step with the message, using
 * the maxLen and level fields that the type listener switches between text and unicode values.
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
import android.widget.AdapterView;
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
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * createProgressDialog, sessionExpiredDialogBox and errorsDialog are not defined here and have no
 * static import, so they come from BaseActivity. Every server callback below relies on them.
 */
public class SingleSMS extends BaseActivity {
    ImageView ivBack;
    Typeface font;
    TinyDB tinyDB;
    /**
     * Parsed once in init from the stored login JSON and not reloaded here. The masks, templates,
     * voices, session id and the masking and voice permissions are all read from this object, so
     * it must be non-null before clickListeners and getSingleSMSData run.
     */
    LoginResponse loginResponse;
    AppCompatSpinner spinner;
    CustomEditText etSender;
    SwitchCompat switchButton;
    CustomTextView tvDateNTime, tvTotalCount, tvLeftCount, tvMaxCount;
    AppCompatSpinner spinnerLanguages, spinnerVoices;
    RadioGroup rg;
    RadioButton rbText, rbUnicode, rbVoice;
    LinearLayout llLanguages, llMessage, llCounts, llVoices;
    CustomTextView tvTermsNCondition, tvCount;
    CustomEditText etMessage, etNumber;
    LinearLayout btnTemplates, llDateNTime;
    CustomButton btnSend;
    /**
     * Looked up by TAG_DATETIME_FRAGMENT before a new one is created, so a picker restored by the
     * fragment manager after recreation is reused instead of duplicated.
     */
    SwitchDateTimeDialogFragment dateTimeFragment;
    final String TAG = "Sample";
    /**
     * The same string is used to find the fragment in init and to show it in showDatePickerDialog,
     * so both uses must keep the same value.
     */
    final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";

    final String STATE_TEXTVIEW = "STATE_TEXTVIEW";
    SpinnerAdapter adapter;
    /**
     * Empty means "not chosen": hitSendSingleSMS rejects an empty mask or, in voice mode, an empty
     * voiceId. An empty dateNTime is sent as is when scheduling is off.
     */
    String date = "", time = "", mask = "", type = "", dateNTime = "", voiceId = "";
    Boolean schedule = false;
    /**
     * Holds the message of the template last selected in the templates dialog. It is copied into
     * the message box only when that dialog is confirmed.
     */
    String template = "";
    /**
     * Set anew before each quote request and each confirm request. The quote callbacks dismiss
     * whatever this field holds when they run.
     */
    ProgressDialog pd;
    SpinnerAdapterLanguages spinnerAdapterLanguages;


    /**
     * Characters in this set count twice toward the message length in countMessage. The set is
     * used for both text and unicode counting.
     */
    Set<Character> specialChars = new HashSet<>();
    /**
     * Part count from the last countMessage call. It is a field, so when no level matches, the
     * previous value stays on screen. The type listener resets it to 1.
     */
    int msgs = 1;
    /**
     * These defaults are the text-mode values and must match what the text radio branch sets. The
     * part sizes add up to maxLen: 160 + 146 + 153 + 153 = 612. In unicode mode 70 + 64 + 67 + 67
     * + 67 = 335. Keep that sum equal to maxLen when changing any level.
     */
    int maxLen = 612;
    int level1 = 160;
    int level2 = 146;
    int level3 = 153;
    int level4 = 153;
    /**
     * Only read by the unicode branch of countMessage as the fifth part. The type listener never
     * changes it, so it stays 67 in both modes.
     */
    int level5 = 67;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sms);
        getSupportActionBar().hide();
        // init must come first because it binds the views and loads loginResponse, which the
        // listeners in clickListeners and getSingleSMSData use.
        init();
        clickListeners();
        getSingleSMSData();
    }

    private void init() {
        font = Typeface.createFromAsset(getAssets(), "Telenor.otf");
        //backButton
        ivBack = findViewById(R.id.ivBack);
        //local database
        tinyDB = new TinyDB(SingleSMS.this);
        // Reads the login JSON saved under "LoginData". If that entry is missing or malformed, the
        // later calls on loginResponse fail.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        //Mask Spinner
        spinner = findViewById(R.id.spinner);
        etSender = findViewById(R.id.etSender);
        //Schedule Message Switch Button
        switchButton = findViewById(R.id.switchButton);
        switchButton.setTypeface(font);
        tvDateNTime = findViewById(R.id.tvDateNTime);
        llDateNTime = findViewById(R.id.llDateNTime);
        //Counts Textviews
        tvTotalCount = findViewById(R.id.tvTotalCount);
        tvLeftCount = findViewById(R.id.tvLeftCount);
        tvMaxCount = findViewById(R.id.tvMaxCount);
        tvCount = findViewById(R.id.tvCount);
        //Languages Spinner
        spinnerLanguages = findViewById(R.id.spinnerLanguages);
        //Voices Spinner
        spinnerVoices = findViewById(R.id.spinnerVoices);
        //Message
        etMessage = findViewById(R.id.etMessage);
        //Message Type
        rg = findViewById(R.id.rg);
        rbText = findViewById(R.id.rbText);
        rbText.setTypeface(font);
        rbUnicode = findViewById(R.id.rbUnicode);
        rbUnicode.setTypeface(font);
        rbVoice = findViewById(R.id.rbVoice);
        rbVoice.setTypeface(font);
        //Languages Linear Layout
        llLanguages = findViewById(R.id.llLanguages);
        //Message Linear Layout
        llMessage = findViewById(R.id.llMessage);
        //Counts Linear Layout
        llCounts = findViewById(R.id.llCounts);
        //Voices Linear Layout
        llVoices = findViewById(R.id.llVoices);
        //Terms Text
        tvTermsNCondition = findViewById(R.id.tvTermsNCondition);
        //Templates
        btnTemplates = findViewById(R.id.btnTemplates);
        //Number
        etNumber = findViewById(R.id.etNumber);
        //Handling Visibility Of Views
        if (rg.getCheckedRadioButtonId() == rbText.getId()) {
            // Sets the starting state for whichever button the layout checks, because the radio
            // group's listener is attached later in getSingleSMSData and does not fire for the
            // initial state. If no button is checked, type stays empty, no send branch matches and
            // the watcher counts the text as unicode.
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
        //send button
        btnSend = findViewById(R.id.btnSend);
        //date and time
        dateTimeFragment = (SwitchDateTimeDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DATETIME_FRAGMENT);
        // Only a freshly created picker gets these titles. The settings below are applied to both
        // a new and a restored picker.
        if (dateTimeFragment == null) {
            dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                    "Select Date and Time",
                    "Confirm",
                    "Cancel",
                    "Clear"
            );
        }

        final SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm", java.util.Locale.getDefault());
        dateTimeFragment.setTimeZone(TimeZone.getDefault());
        dateTimeFragment.set24HoursMode(false);
        dateTimeFragment.setHighlightAMPMSelection(true);
        // Upper bound for the picker. The lower bound is set to the current time each time the
        // picker opens, in showDatePickerDialog.
        dateTimeFragment.setMaximumDateTime(new GregorianCalendar(2050, Calendar.DECEMBER, 31).getTime());
        // The library's checked exception is only logged, and setup continues with the remaining
        // settings.
        try {
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("MMMM dd", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            Log.e(TAG, e.getMessage());
        }

        // The confirmed time goes into both the label and dateNTime, which hitSendSingleSMS sends.
        // Cancel and Clear both reset them, so a scheduled send is blocked until a new time is
        // confirmed.
        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                DateFormat format = new DateFormat();
                // Day-month-year with 24-hour time and seconds. This exact string is what the
                // server receives as the schedule, so changing the pattern changes the request.
                String time = format.format("dd-MM-yyyy HH:mm:ss", date) + "";
                Log.e("time", time);
                tvDateNTime.setText(time);
                dateNTime = time;
            }

            @Override
            public void onNegativeButtonClick(Date date) {
                tvDateNTime.setText("");
                tvDateNTime.setHint("Add Date and Time");
                dateNTime = "";
            }

            @Override
            public void onNeutralButtonClick(Date date) {
                tvDateNTime.setText("");
                tvDateNTime.setHint("Add Date and Time");
                dateNTime = "";
            }
        });

        //adding special characters that are counted as two characters each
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

    }

    private void clickListeners() {
        ivBack.setOnClickListener(view -> finish());

        tvDateNTime.setOnClickListener(view -> showDatePickerDialog());

        // Turning scheduling off also clears dateNTime, so a time picked earlier is not sent with
        // an immediate message. Turning it on again requires a new pick.
        switchButton.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                llDateNTime.setVisibility(View.VISIBLE);
                schedule = true;
            } else {
                llDateNTime.setVisibility(View.GONE);
                schedule = false;
                dateNTime = "";
            }
        });

        tvTermsNCondition.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com"));
            startActivity(intent);
        });

        // The counters are recalculated after every edit, including the setText from the templates
        // dialog. Any type other than "text" uses the unicode table. In voice mode the counters
        // are hidden anyway.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                if (type.equals("text")) {
                    countMessage(TextType.TEXT, charSequence.toString());
                } else {
                    countMessage(TextType.UNICODE, charSequence.toString());
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With open masking, the sender name is read from the text box at tap time. The
                // value read once in getSingleSMSData was only the box's contents when the screen
                // opened.
                if (loginResponse.getOpenMasking() == 1) {
                    mask = etSender.getText().toString();
                }
                // This only requests a quote. Nothing is sent until the quote dialog is confirmed.
                hitSendSingleSMS();
            }
        });
    }

    /**
     * The maxLen parameter shadows the field. The result is the raw difference, so it turns
     * negative once the text is longer, for example 612 - 620 = -8.
     */
    public int getRemainingCharactersLength(final CustomEditText et, int maxLen) {
        return maxLen - et.getText().length();
    }

    /**
     * Always returns a value in [0, y) for positive y, where Java's % can be negative. For
     * example, mod(-3, 5): -3 % 5 = -3, and adding 5 gives 2. A y of zero throws
     * ArithmeticException.
     */
    private int mod(int x, int y) {
        int result = x % y;
        return result < 0 ? result + y : result;
    }

    /**
     * names is expected to start with a placeholder whose message is empty, as btnTemplates builds
     * it. Selecting the placeholder and confirming therefore clears the message box.
     */
    public void templatesDialogBox(ArrayList<Template> names, CustomEditText etMessage) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_templates);
        // Not cancelable, so only the cross, Cancel or Confirm close the dialog. Back and outside
        // taps are ignored.
        dialog.setCancelable(false);

        AppCompatSpinner spinner = dialog.findViewById(R.id.spinnerTemplates);
        TemplatesSpinnerAdapter adapter = new TemplatesSpinnerAdapter(this, R.layout.custom_spinner_item, names);

        CustomTextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        ImageView ivCross = dialog.findViewById(R.id.ivCross);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos indexes names directly, so the adapter must show names in the same order.
                template = names.get(pos).getMessage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                template = "";
            }
        });

        tvConfirm.setOnClickListener(view -> {
            // Writes into the message box passed in, which fires its TextWatcher so the counters
            // update for the template text.
            etMessage.setText(template);
            dialog.dismiss();
        });

        tvCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();

    }

    private void showDatePickerDialog() {
        dateTimeFragment.startAtCalendarView();
        // The minimum and default are reset to the current time on every opening, so the picker
        // follows the clock instead of the moment the screen opened.
        dateTimeFragment.setMinimumDateTime(Calendar.getInstance().getTime());
        dateTimeFragment.setDefaultDateTime(Calendar.getInstance().getTime());
        dateTimeFragment.show(getSupportFragmentManager(), TAG_DATETIME_FRAGMENT);
    }

    public void getSingleSMSData() {
        // 0 means the sender must be one of the account's masks. Any other value shows a free
        // sender text box.
        if (loginResponse.getOpenMasking() == 0) {
            spinner.setVisibility(View.VISIBLE);
            etSender.setVisibility(View.GONE);

            adapter = new SpinnerAdapter(this, R.layout.custom_spinner_item, loginResponse.getMasks());
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // i indexes getMasks() directly, which relies on the adapter keeping that
                    // list's order.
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
            // This runs before the user can type, so it picks up only the box's initial text. The
            // send tap re-reads it when open masking is 1.
            mask = etSender.getText().toString();
        }

        // Each branch sets which sections are visible, sets type, and for text and unicode resets
        // the part sizes and recounts the current message. The existing message is therefore
        // re-measured under the new table right away.
        rg.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == rbText.getId()) {
                llMessage.setVisibility(View.VISIBLE);
                llCounts.setVisibility(View.VISIBLE);
                llLanguages.setVisibility(View.GONE);
                llVoices.setVisibility(View.GONE);
                type = "text";

                // Restores the text table from the field defaults. The sum of the four levels must
                // stay equal to maxLen so the counters agree.
                msgs = 1;
                maxLen = 612;
                level1 = 160;
                level2 = 146;
                level3 = 153;
                level4 = 153;

                countMessage(TextType.TEXT, etMessage.getText().toString());
            } else if (i == rbUnicode.getId()) {
                llMessage.setVisibility(View.VISIBLE);
                llCounts.setVisibility(View.VISIBLE);
                llLanguages.setVisibility(View.VISIBLE);
                llVoices.setVisibility(View.GONE);
                type = "unicode";
                // The language list and its adapter are rebuilt every time unicode is chosen.
                ArrayList<String> langs = new ArrayList<>();
                langs.add("Urdu");
                spinnerAdapterLanguages = new SpinnerAdapterLanguages(SingleSMS.this, R.layout.custom_spinner_item, langs);
                spinnerLanguages.setAdapter(spinnerAdapterLanguages);
                spinnerLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Unicode fits 70 characters in one part and 67 in each part of a longer message,
                // so the second level adds 64, up to 335 in total. The message is recounted right away.
                msgs = 1;
                maxLen = 335;
                level1 = 70;
                level2 = 64;
                level3 = 67;
                level4 = 67;

                countMessage(TextType.UNICODE, etMessage.getText().toString());
            } else if (i == rbVoice.getId()) {
                // Voice mode opens only for users whose voice flag is 1.
                if (loginResponse.getUser().getVoiceMessage() == 1) {
                    llMessage.setVisibility(View.GONE);
                    llCounts.setVisibility(View.GONE);
                    llLanguages.setVisibility(View.GONE);
                    llVoices.setVisibility(View.VISIBLE);
                    type = "voice";
                }else {
                    // Unchecks the voice button and leaves type and the visible sections as they
                    // were for the previous mode.
                    rbVoice.setChecked(false);
                    Toast.makeText(this, "You are not allowed to send voice messages!", Toast.LENGTH_SHORT).show();
                }
            }

        });

        btnTemplates.setOnClickListener(view -> {
            // A placeholder with an empty message is put first, so the spinner starts on "Select
            // Template" instead of a real template.
            if (loginResponse.getTemplates().size() > 0) {
                ArrayList<Template> templates = new ArrayList<>();
                Template template = new Template();
                template.setTitle("Select Template");
                template.setMessage("");
                templates.add(template);
                templates.addAll(loginResponse.getTemplates());
                templatesDialogBox(templates, etMessage);
            } else {
                Toast.makeText(this, "No Templates are available.", Toast.LENGTH_SHORT).show();
            }
        });

        // Built once for all modes, even though the voice section is hidden until voice is chosen.
        SpinnerAdapterVoices spinnerAdapterVoices = new SpinnerAdapterVoices(SingleSMS.this, R.layout.custom_spinner_item, loginResponse.getVoices());
        spinnerVoices.setAdapter(spinnerAdapterVoices);
        spinnerVoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The id is stored as a string because hitSendSingleSMS checks it with isEmpty and
                // passes it as text.
                voiceId = loginResponse.getVoices().get(i).getId() + "";

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                voiceId = "";
            }
        });
    }

    public void hitSendSingleSMS() {
        // Checks run in this order: sender, number, then the type-specific fields, and finally the
        // schedule time when the switch is on. The first failing check shows its toast and nothing
        // is sent. If type matches none of the three names, nothing happens.
        if (!mask.isEmpty()) {
            String number = etNumber.getText().toString();
            if (!number.isEmpty()) {
                if (type.equalsIgnoreCase("text")) {
                    String message = etMessage.getText().toString();
                    if (!message.isEmpty()) {
                        // Whether to schedule is read from the switch itself. dateNTime must be
                        // non-empty only when the switch is on.
                        if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(this, "Please Select Date and Time to schedule or turn off schedule message", Toast.LENGTH_SHORT).show();
                        } else if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                            pd = createProgressDialog(SingleSMS.this, "");
                            // Hiding the button while the request is in flight keeps a second tap
                            // from starting another quote. Every callback path shows it again.
                            btnSend.setVisibility(View.GONE);
                            // Text requests send the typed message with an empty voice id. The
                            // server reply is a quote, not a delivery.
                            RetrofitClass.getInstance().getWebRequestsInstance().hitSendSingleSMS(loginResponse.getUser().getApiSessionId(),
                                    number, message, type, mask, "",dateNTime).enqueue(new Callback<CoastResponse>() {
                                @Override
                                public void onResponse(Call<CoastResponse> call, Response<CoastResponse> response) {
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    if (response.isSuccessful()) {
                                        // Status 1 opens the quote dialog, -402 hands off to the
                                        // session-expired dialog, and any other negative status
                                        // shows the server's message. Status 0, positive statuses
                                        // other than 1, and unsuccessful HTTP responses only
                                        // restore the button.
                                        if (response.body().getStatus() == 1) {
                                            pd.dismiss();
                                            btnSend.setVisibility(View.VISIBLE);
                                            counterDialog(response);
                                        } else if (response.body().getStatus() == -402) {
                                            pd.dismiss();
                                            btnSend.setVisibility(View.VISIBLE);
                                            sessionExpiredDialogBox(SingleSMS.this, tinyDB);
                                        } else if (response.body().getStatus() < 0) {
                                            pd.dismiss();
                                            btnSend.setVisibility(View.VISIBLE);
                                            errorsDialog(response.body().getMessage(), SingleSMS.this);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<CoastResponse> call, Throwable t) {
                                    t.printStackTrace();
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    Toast.makeText(SingleSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        Toast.makeText(this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                    }
                } else if (type.equalsIgnoreCase("unicode")) {
                    // Identical to the text branch, except that type is "unicode". Both read the
                    // same message box.
                    String message = etMessage.getText().toString();
                    if (!message.isEmpty()) {
                        if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(this, "Please Select Date and Time to schedule or turn off schedule message", Toast.LENGTH_SHORT).show();
                        } else if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                            pd = createProgressDialog(SingleSMS.this, "");
                            btnSend.setVisibility(View.GONE);
                            RetrofitClass.getInstance().getWebRequestsInstance().hitSendSingleSMS(loginResponse.getUser().getApiSessionId(),
                                    number, message, type, mask, "",dateNTime).enqueue(new Callback<CoastResponse>() {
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
                                            sessionExpiredDialogBox(SingleSMS.this, tinyDB);
                                        } else if (response.body().getStatus() < 0) {
                                            pd.dismiss();
                                            btnSend.setVisibility(View.VISIBLE);
                                            errorsDialog(response.body().getMessage(), SingleSMS.this);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<CoastResponse> call, Throwable t) {
                                    t.printStackTrace();
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    Toast.makeText(SingleSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else {
                        Toast.makeText(this, "Type a valid message.", Toast.LENGTH_SHORT).show();
                    }
                } else if (type.equalsIgnoreCase("voice")) {
                    // Voice needs no message. A voice must have been selected instead.
                    if (!voiceId.isEmpty()) {
                        if (switchButton.isChecked() && dateNTime.isEmpty()) {
                            Toast.makeText(this, "Please Select Date and Time to schedule or turn off schedule message", Toast.LENGTH_SHORT).show();
                        } else if (!switchButton.isChecked() || !dateNTime.isEmpty()) {
                            pd = createProgressDialog(SingleSMS.this, "");
                            btnSend.setVisibility(View.GONE);
                            // Voice requests send an empty message and the selected voice id. The
                            // rest of the arguments match the other branches.
                            RetrofitClass.getInstance().getWebRequestsInstance().hitSendSingleSMS(loginResponse.getUser().getApiSessionId(),
                                    number, "", type, mask, voiceId,dateNTime).enqueue(new Callback<CoastResponse>() {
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
                                            sessionExpiredDialogBox(SingleSMS.this, tinyDB);
                                        } else if (response.body().getStatus() < 0) {
                                            pd.dismiss();
                                            btnSend.setVisibility(View.VISIBLE);
                                            errorsDialog(response.body().getMessage(), SingleSMS.this);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<CoastResponse> call, Throwable t) {
                                    t.printStackTrace();
                                    pd.dismiss();
                                    btnSend.setVisibility(View.VISIBLE);
                                    Toast.makeText(SingleSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else {
                        Toast.makeText(this, "Select a valid voice.", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                Toast.makeText(this, "Please type a valid number", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "Please Select any Mask name of type a sender name", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * The response fills the dialog with the recipient, message count, cost and balance left. The
     * same response object supplies the key when Confirm is tapped.
     */
    private void counterDialog(Response<CoastResponse> response) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_counter);
        dialog.setCancelable(false);

        CustomTextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        CustomTextView tvRecipient = dialog.findViewById(R.id.tvRecipient);
        CustomTextView tvMessageCounts = dialog.findViewById(R.id.tvMessageCount);
        CustomTextView tvCost = dialog.findViewById(R.id.tvCost);
        CustomTextView tvRemainingBalance = dialog.findViewById(R.id.tvRemainingBalance);

        tvRecipient.setText(response.body().getRecipient() + "");
        tvMessageCounts.setText(response.body().getMessageCount() + "");
        tvCost.setText(response.body().getCost() + "");
        tvRemainingBalance.setText(response.body().getLeft() + "");

        // Confirm sends only the key from the quote, so nothing typed after the quote changes what
        // is sent. The quote dialog is closed here. On success sendSMS finishes the whole activity.
        tvConfirm.setOnClickListener(view -> {
            dialog.dismiss();
            pd = createProgressDialog(SingleSMS.this, "");
            sendSMS(pd, response.body().getKey());
        });

        // Cancel just closes the quote. The send button is already visible, so the user can edit
        // the message and request a new quote.
        tvCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Uses the progress dialog passed in from counterDialog rather than the field. It submits the
     * key from the quote with the current session id.
     */
    private void sendSMS(ProgressDialog pd, String key) {
        RetrofitClass.getInstance().getWebRequestsInstance().hitConfirmSMS(loginResponse.getUser().getApiSessionId(), key)
                .enqueue(new Callback<FinalHitResponse>() {
                    @Override
                    public void onResponse(Call<FinalHitResponse> call, Response<FinalHitResponse> response) {
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        if (response.isSuccessful()) {
                            // Only status 1 closes the activity. -402 and other negative statuses
                            // keep the screen open with a dialog, and status 0, positive statuses
                            // other than 1, and unsuccessful HTTP responses only restore the
                            // button.
                            if (response.body().getStatus() == 1) {
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);
                                Toast.makeText(SingleSMS.this, "SMS sent successfully", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (response.body().getStatus() == -402) {
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);
                                sessionExpiredDialogBox(SingleSMS.this, tinyDB);
                            } else if (response.body().getStatus() < 0) {
                                pd.dismiss();
                                btnSend.setVisibility(View.VISIBLE);
                                errorsDialog(response.body().getMessage(), SingleSMS.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FinalHitResponse> call, Throwable t) {
                        t.printStackTrace();
                        pd.dismiss();
                        btnSend.setVisibility(View.VISIBLE);
                        Toast.makeText(SingleSMS.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Chooses which branch of countMessage runs. The part sizes themselves come from the level
     * fields, not from this enum.
     */
    public enum TextType {
        UNICODE,
        TEXT;
    }

    /**
     * Counts UTF-16 units from text.length(), plus one extra for each character in specialChars.
     * It then finds the first level whose running total holds that count, which gives the part
     * count and the characters left in the current part. "remaining" is the total left before
     * maxLen and goes negative once the text passes it.
     */
    private void countMessage(TextType textType, String text) {
        int specialCount = 0;
        int charsCount = text.length();
        int remaining = 0;
        if (textType == TextType.TEXT) {

            // The starting value is only shown when no level matches, that is, when the count is
            // above 612 in text mode.
            int left = 160;
            for (int i = 0; i < text.length(); i++) {
                Character ch = text.charAt(i);
                if (specialChars.contains(ch)) {
                    specialCount++;
                }
            }
            // remaining and the new charsCount both include the extra special characters, so the
            // two stay consistent.
            remaining = maxLen - charsCount - specialCount;
            charsCount = charsCount + specialCount;
            // For example, 200 plain characters: 200 > 160 but 200 <= 306, so msgs = 2, left = 306
            // - 200 = 106 and remaining = 612 - 200 = 412. For 150 characters including 5 special
            // ones, the count is 155, so msgs = 1 and left = 5.
            if (charsCount <= level1) {
                msgs = 1;
                left = level1 - charsCount;
            } else if (charsCount <= level1 + level2) {
                msgs = 2;
                left = level1 + level2 - charsCount;
            } else if (charsCount <= level1 + level2 + level3) {
                msgs = 3;
                left = level1 + level2 + level3 - charsCount;
            } else if (charsCount <= level1 + level2 + level3 + level4) {
                msgs = 4;
                left = level1 + level2 + level3 + level4 - charsCount;
            }

            Log.e("remaining", remaining + "");
            Log.e("msgs", msgs + "");
            Log.e("charsCount", charsCount + "");
            tvTotalCount.setText(charsCount + "");
            tvLeftCount.setText(left + "");
            tvMaxCount.setText(remaining + "");
            tvCount.setText(msgs + "");
        } else {
            // The starting value is only shown past all five unicode levels, that is, above 335
            // when the unicode levels are in use.
            int left = 70;
            for (int i = 0; i < text.length(); i++) {
                Character ch = text.charAt(i);
                if (specialChars.contains(ch)) {
                    specialCount++;
                }
            }
            // Characters in specialChars also count twice here, even though the message is counted
            // against the unicode sizes.
            remaining = maxLen - charsCount - specialCount;
            charsCount = charsCount + specialCount;
            // Unicode has a fifth part that text mode does not check. Example: 80 characters with
            // no special ones gives 70 < 80 <= 134, so msgs = 2, left = 54 and remaining = 335 -
            // 80 = 255.
            if (charsCount <= level1) {
                msgs = 1;
                left = level1 - charsCount;
            } else if (charsCount <= level1 + level2) {
                msgs = 2;
                left = level1 + level2 - charsCount;
            } else if (charsCount <= level1 + level2 + level3) {
                msgs = 3;
                left = level1 + level2 + level3 - charsCount;
            } else if (charsCount <= level1 + level2 + level3 + level4) {
                msgs = 4;
                left = level1 + level2 + level3 + level4 - charsCount;
            } else if (charsCount <= level1 + level2 + level3 + level4 + level5) {
                msgs = 5;
                left = level1 + level2 + level3 + level4 + level5 - charsCount;
            }

            Log.e("remaining", remaining + "");
            Log.e("msgs", msgs + "");
            Log.e("charsCount", charsCount + "");
            tvTotalCount.setText(charsCount + "");
            tvLeftCount.setText(left + "");
            tvMaxCount.setText(remaining + "");
            tvCount.setText(msgs + "");
        }
    }

}
