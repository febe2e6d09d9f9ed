/*
 * A full-screen dialog collects filters for exporting logs and sends them to a web export call.
 * init wires the views, and the radio groups and calendar range listener write their choices into
 * the string fields dateRange, accountType and fileType. The Export button checks those fields,
 * copies them into an ExportModel and passes it to search. search shows a progress dialog and
 * enqueues a Retrofit request keyed by the session ID from the stored login JSON. The response
 * status then either closes the dialog, opens a session-expired prompt that leads to Login, or
 * lists server errors.
 */
package co.drameren.lifetimesms.Fragments;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Models.ExportModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.StatisticsModels.StatisticsResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.RangeDayDecorator;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.threeten.bp.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own calendar listener for both single-date and range callbacks, so the calendar
 * setup in init passes this.
 */
public class ExportDialog extends DialogFragment implements OnDateSelectedListener, OnRangeSelectedListener {

    /**
     * Used by display as the fragment tag when showing the dialog.
     */
    public static final String TAG = "export_dialog";
    private RangeDayDecorator decorator;
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("EEE, yyyy-MM-d");
    MaterialCalendarView widget;
    CustomTextView tvDateRangeStatus;
    LinearLayout llDateRangePicker;
    View view;
    ImageView ivBack;
    CustomButton btnExport;
    CustomEditText etRecepient;
    CustomTextView tvDateRange;
    CustomEditText etSender;
    RadioGroup rgfileType;
    RadioButton rbMyLogs;
    RadioButton rbUsersLogs;
    RadioButton rbAll;
    RadioButton rbCsv;
    RadioButton rbtxt;
    RadioGroup rgAccountType;
    /**
     * An empty string means nothing has been chosen yet. The Export button rejects an empty
     * dateRange or fileType but sends an empty accountType as is.
     */
    String dateRange = "";
    String accountType = "";
    String fileType = "";
    RadioButton rbXls;
    RadioButton rbXlsx;
    CustomEditText etMessageID;

    TinyDB tinyDB;
    LoginResponse loginResponse;
    private DisplayMetrics metrics;
    public ExportDialog() {
    }

    /**
     * show only commits a fragment transaction, so the views are created later and the view fields
     * of the returned instance are still null right after this returns.
     */
    public static ExportDialog display(FragmentManager fragmentManager) {
        ExportDialog exportDialog = new ExportDialog();
        exportDialog.show(fragmentManager, TAG);
        return exportDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called here rather
        // than in onStart, where the window is sized.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the DialogFragment places the returned view in its own
        // dialog window.
        view = inflater.inflate(R.layout.dialog_export_logs, container, false);

        // init must come first because clickListeners uses ivBack, which init assigns.
        init(view);
        clickListeners();
        return view;
    }

    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        tinyDB = new TinyDB(getActivity());
        Typeface myCustomFont = Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");

        // search later reads loginResponse.getUser(), so the login JSON must already be stored
        // under "LoginData" before an export is attempted.
        String json = tinyDB.getString("LoginData");
        Gson gson = new Gson();
        loginResponse = gson.fromJson(json, LoginResponse.class);
        btnExport = view.findViewById(R.id.btnExport);
        RelativeLayout rl_content = view.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = view.findViewById(R.id.ll_buttons);

        // The decorator is built before the calendar is configured because addDecorator below
        // registers this same instance, and onRangeSelected later updates it.
        decorator = new RangeDayDecorator(getActivity());
        etMessageID = view.findViewById(R.id.etMessageID);
        etRecepient = view.findViewById(R.id.etRecepient);
        tvDateRange = view.findViewById(R.id.tvDateRange);
        etSender = view.findViewById(R.id.etSender);
        rgfileType = view.findViewById(R.id.rgFileTypes);
        rbUsersLogs = view.findViewById(R.id.rbUsersLogs);
        rbMyLogs = view.findViewById(R.id.rbMyLogs);
        rbAll = view.findViewById(R.id.rbAll);
        rbtxt = view.findViewById(R.id.rbtxt);
        rbCsv = view.findViewById(R.id.rbCsv);
        rbXls = view.findViewById(R.id.rbXls);
        rbXlsx = view.findViewById(R.id.rbXlsx);
        rgAccountType = view.findViewById(R.id.rgAccountType);

        tvDateRangeStatus = view.findViewById(R.id.tvDateRangeStatus);
        llDateRangePicker = view.findViewById(R.id.llDateRangePicker);

        widget = view.findViewById(R.id.calendarView);

        widget.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
        widget.setOnDateChangedListener(this);
        widget.setOnRangeSelectedListener(this);
        widget.addDecorator(decorator);
        widget.setSelectionColor(getResources().getColor(R.color.dateSelectionColor));
        widget.setWeekDayTextAppearance(R.style.CustomWeekDayTextAppearance);
        widget.setHeaderTextAppearance(R.style.CustomHeaderTextAppearance);
        widget.setDateTextAppearance(R.style.CustomDateTextAppearance);
        widget.setTitleFormatter(null);
        widget.setWeekDayFormatter(new ArrayWeekDayFormatter(getResources().getTextArray(R.array.custom_weekdays)));
        // Converts 50dp to pixels for the current screen; at a density of 2.0 each tile becomes
        // 100 pixels.
        widget.setTileSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        widget.setTitleAnimationOrientation(0);

        // Logs the raw Calendar month, which is one less than the month used for today below.
        Log.e("date",Calendar.getInstance().get(Calendar.YEAR)+", "+Calendar.getInstance().get(Calendar.MONTH)+", "+Calendar.getInstance().get(Calendar.DATE));
        // Calendar months are zero-based, CalendarDay months start at 1
        CalendarDay today = CalendarDay.from(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH)+1,Calendar.getInstance().get(Calendar.DATE));
        // This only moves the visible page to today's month and selects nothing, so dateRange
        // stays empty until the user picks a range.
        widget.setCurrentDate(today);
        // In range mode the picked days arrive through onRangeSelected; onDateSelected does
        // nothing, so only that range callback fills dateRange.
        widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        // The display mode change takes effect only when commit is called on the state editor.
        widget.state().edit()
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        // Maps the checked button to the value sent as account type. If the group is cleared, no
        // branch matches and the previous value stays in accountType.
        rgAccountType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (group.getCheckedRadioButtonId() == rbAll.getId()) {
                    accountType = "all";
                }
                if (group.getCheckedRadioButtonId() == rbMyLogs.getId()) {
                    accountType = "my";
                }
                if (group.getCheckedRadioButtonId() == rbUsersLogs.getId()) {
                    accountType = "users";
                }
            }
        });

        // Maps the checked button to the file type string. Exactly one branch can match a given
        // checked id, and a cleared group leaves fileType unchanged.
        rgfileType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (group.getCheckedRadioButtonId() == rbCsv.getId()) {
                    fileType = "csv";
                }
                if (group.getCheckedRadioButtonId() == rbXls.getId()) {
                    fileType = "xls";
                }
                if (group.getCheckedRadioButtonId() == rbXlsx.getId()) {
                    fileType = "xlsx";
                }
                if (group.getCheckedRadioButtonId() == rbtxt.getId()) {
                    fileType = "txt";
                }

            }
        });

        // The checks run in a set order: sender is optional, date range is required, account type
        // is optional and file type is required. If both required fields are missing, only the
        // date range toast appears, because that check returns first.
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ExportModel exportModel = new ExportModel();

                if (!etSender.getText().toString().isEmpty()) {
                    exportModel.setSender(etSender.getText().toString());
                } else {
                    exportModel.setSender("");
                }
                if (!dateRange.isEmpty()) {
                    exportModel.setDateRang(dateRange);
                } else {
                    Toast.makeText(getActivity(), "Please select a date range first.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!accountType.isEmpty()) {
                    exportModel.setAccountType(accountType);
                } else {
                    exportModel.setAccountType("");
                }
                if (!fileType.isEmpty()) {
                    exportModel.setFileType(fileType);
                } else {
                    Toast.makeText(getActivity(), "Please select file type.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached only when dateRange and fileType are both non-empty.
                search(exportModel);

            }
        });
    }

    /**
     * The progress dialog is created before the request is enqueued, and every response and
     * failure branch dismisses it.
     */
    public void search(ExportModel exportModel) {
        final ProgressDialog pd = createProgressDialog(getActivity(), "Exporting Logs...");
        // The session ID from the stored login is sent first, followed by the file type, account
        // type, date range and sender taken from the model.
        Call call = RetrofitClass.getInstance().getWebRequestsInstance().export(loginResponse.getUser().getApiSessionId(),
                exportModel.getFileType(),
                exportModel.getAccountType(),
                exportModel.getDateRang(),
                exportModel.getSender());
        call.enqueue(new Callback<StatisticsResponse>() {
            @Override
            public void onResponse(Call<StatisticsResponse> call, Response<StatisticsResponse> response) {
                if (response.isSuccessful()) {
                    // Status 1 means success. -402 leads to the session-expired prompt, any other
                    // negative value shows the server messages, and zero or other positive values
                    // only close the progress dialog.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(getActivity(), "Exported Successfully!", Toast.LENGTH_LONG).show();
                        // Closes this export dialog as well as the progress dialog, so a
                        // successful export returns the user to the screen underneath.
                        dismiss();
                        pd.dismiss();
                    } else if (response.body().getStatus() == -402) {
                        sessionExpiredDialogBox(getActivity(), tinyDB);
                        pd.dismiss();
                    } else if (response.body().getStatus() < 0) {
                        pd.dismiss();
                        errorsDialog(response.body().getMessage(), getActivity());
                    } else {
                        pd.dismiss();
                    }
                } else {
                    // Retrofit treats any HTTP code outside 200–299 as unsuccessful, and such
                    // responses end here without the body being read.
                    pd.dismiss();
                    Toast.makeText(getActivity(), "Internal server error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StatisticsResponse> call, Throwable t) {
                // Runs when no HTTP response was obtained, for example on a network error or a
                // body that could not be converted.
                t.printStackTrace();
                pd.dismiss();
                Toast.makeText(getActivity(), "Can't connect to server.", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * The back icon only closes the dialog; the choices held in the fields are lost with it.
     */
    private void clickListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists only from this point, so the full-screen size and slide
        // animation are applied here rather than in onCreate.
        Dialog dialog = getDialog();
        if (dialog != null) {


            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * The library passes the days in order, so the first and last elements are the start and end
     * of the range.
     */
    @Override
    public void onRangeSelected(MaterialCalendarView view, List<CalendarDay> dates) {

        if (dates.size() > 0) {
            decorator.addFirstAndLast(dates.get(0), dates.get(dates.size() - 1));
            // Without this call, the calendar would keep drawing the old first and last marks
            // until it redraws for some other reason.
            view.invalidateDecorators();
        }
        // CalendarDay months start at 1 and no zero padding is added; day 5 to day 12 of month 3
        // shows as "Y-3-5 : Y-3-12", with the year in front.
        tvDateRangeStatus.setText(dates.get(0).getYear() + "-" + dates.get(0).getMonth() + "-" + dates.get(0).getDay() + " : " +
                dates.get(dates.size() - 1).getYear() + "-" + dates.get(dates.size() - 1).getMonth() + "-" + dates.get(dates.size() - 1).getDay());
        Log.e("First", String.valueOf(dates.get(0)) + ", Last:" + String.valueOf(dates.get(dates.size() - 1)));
        // This is the same text as the status label except that the separator is " - " instead of
        // " : ". It is the form sent to the server as the date range.
        dateRange = dates.get(0).getYear() + "-" + dates.get(0).getMonth() + "-" + dates.get(0).getDay() + " - " +
                dates.get(dates.size() - 1).getYear() + "-" + dates.get(dates.size() - 1).getMonth() + "-" + dates.get(dates.size() - 1).getDay();

    }

    /**
     * The prompt cannot be cancelled, so the user must choose: No closes both dialogs, and Yes
     * logs out and opens Login.
     */
    public void sessionExpiredDialogBox(Context mContext, TinyDB tinyDB) {
        final Dialog mdialog = new Dialog(mContext);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mdialog.setCancelable(false);
        mdialog.setContentView(R.layout.dialog_session_expired);

        CustomButton btnYes = mdialog.findViewById(R.id.btnYes);
        CustomButton btnNo = mdialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
                dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Marks the user as logged out. UserData is kept only when the FingerPrintEnabled
                // flag is set.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent intent = new Intent(mContext, Login.class);
                // If Login is already in the task, the activities above it are finished instead of
                // a second Login being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                mdialog.dismiss();
                // Both the prompt and this export dialog are closed after Login is started.
                dismiss();
            }
        });
        mdialog.show();
    }

    /**
     * Shows each error string as a row in a RecyclerView. Because the dialog cannot be cancelled,
     * the OK button is the only way to close it.
     */
    public void errorsDialog(ArrayList<String> errors, Context context) {
        final Dialog mdialog = new Dialog(context);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mdialog.setContentView(R.layout.dialog_errors);
        mdialog.setCancelable(false);
        CustomButton button = mdialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = mdialog.findViewById(R.id.rvErrors);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(errors, context);

        rvErrors.setLayoutManager(linearLayoutManager);
        rvErrors.setAdapter(adapterErrors);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();

            }
        });
        mdialog.show();
    }

    /**
     * Shown before setContentView so that the custom layout replaces the content the dialog
     * installs when it is first created. A BadTokenException from show is caught, and the setup
     * continues after it.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new);
        CustomTextView tv_message = dialog.findViewById(R.id.text);
        tv_message.setText(message);
        return dialog;
    }

    /**
     * Shared by the Yes button's one-second guard. It starts at 0, so the first tap always passes,
     * because elapsed time since boot already exceeds 1000 ms.
     */
    public long mLastClickTime = 0;

    /**
     * The keyboard is hidden for whichever window the given view is attached to, found through
     * that view's window token.
     */
    public static void hideKeyboard(Activity activity, View myEditText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }

    /**
     * Required by OnDateSelectedListener. Single taps are ignored, so the export only reads the
     * range built in onRangeSelected.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
    }
}
