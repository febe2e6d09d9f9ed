/*
 * Builds a bottom-sheet filter panel for the traffic screen and returns the user's choices to the
 * host activity. Setup reads the saved login record and asks the server for its server list. When
 * that reply succeeds, the server and operator spinners are filled. The calendar range, the status
 * radio group, the spinners and the count field each write into a field of the fragment. The apply
 * button copies those fields into a FiltersModel and passes it to closeFilter. The host activity
 * must implement the fabulous-fragment Callbacks and AnimationListener interfaces, because
 * setupDialog casts it to both.
 */
package co.drameren.lifetimesms.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models.FiltersModel;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Adapters.SpinnerAdapterMoblink;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Adapters.SpinnerAdapter;
import co.drameren.lifetimesms.Models.CreateMaskModel;
import co.drameren.lifetimesms.Models.Entery;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.Server;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.RangeDayDecorator;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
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

public class MyFabFragmentTrafficFilters extends AAH_FabulousFragment implements OnDateSelectedListener,
            OnRangeSelectedListener {

        private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("EEE, yyyy-MM-d");
        /**
         * Filter list passed to closeFilter by the first apply listener; that listener is later
         * replaced, so the FiltersModel path is the one that runs.
         */
        ArrayList<Entery> applied_filters = new ArrayList<>();
        public static MyFabFragmentTrafficFilters newInstance() {
                MyFabFragmentTrafficFilters f = new MyFabFragmentTrafficFilters();
                return f;
        }
        private RangeDayDecorator decorator;
        /**
         * Elapsed-realtime stamp of the last accepted tap on the session-expired Yes button, used
         * to drop repeated taps that come within one second.
         */
        public long mLastClickTime = 0;
        private TinyDB tinyDB;
        private LoginResponse loginResponse;
        private DisplayMetrics metrics;

        CustomButton imgbtn_apply;

        CustomEditText etNoOfMasks;

        CustomTextView tvDateRange;
        String dateRange = "";
        CustomTextView tvDateRangeStatus;
        RadioGroup rgStatus;
        RadioButton rbPending;
        RadioButton rbRejected;
        RadioButton rbApproved;
        RadioButton rbAll;
        String accountType = "";
        String status = "";
        LinearLayout llDateRangePicker;
        MaterialCalendarView widget;


    private SpinnerAdapterMoblink adaptersServers;
    private SpinnerAdapter adapterOperators;

    private ArrayList<Server> serversList;
    private ArrayList<String> operatorsList;


    private AppCompatSpinner spinnerServers;
    private AppCompatSpinner spinnerOperators;

    /**
     * Defaults that stay in effect until a spinner reports a selection; both spinners are only
     * bound once the server list arrives, so an early apply sends these values.
     */
    private String serverId = "0";
    private String operator = "Mobilink";


    @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Display metrics cached when the fragment is created, before setupDialog inflates
                // the layout.
                metrics = getResources().getDisplayMetrics();
        }

        /**
         * Builds the whole sheet: inflates the layout, starts the server request, wires the
         * calendar, the toggles, the status group and the apply button, then sets the sheet
         * parameters. The super call comes last so it receives the finished content view.
         */
        @Override
        public void setupDialog(Dialog dialog, int style) {

                View contentView = View.inflate(getContext(), R.layout.filter_view_traffic_filters, null);
                RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(R.id.rl_content);
                LinearLayout ll_buttons = (LinearLayout) contentView.findViewById(R.id.ll_buttons);
                imgbtn_apply = (CustomButton) contentView.findViewById(R.id.imgbtn_apply);

                //initing variables of fragment
                decorator = new RangeDayDecorator(getActivity());
                // The login record is stored as JSON under "LoginData"; getServers reads its
                // session id, so it must be present before the request below is built.
                tinyDB = new TinyDB(getActivity());
                Gson gson = new Gson();
                String json = tinyDB.getString("LoginData");
                loginResponse = gson.fromJson(json, LoginResponse.class);
                ProgressDialog progressDialog = createProgressDialog(getActivity(), "Updating Servers. Please wait...");
                // The request is asynchronous, so this method finishes and the sheet opens first;
                // the spinners are only set up later, when init runs inside the response callback.
                getServers(progressDialog, contentView);


                etNoOfMasks = (CustomEditText) contentView.findViewById(R.id.etNoOfMasks);
                tvDateRange = (CustomTextView) contentView.findViewById(R.id.tvDateRange);
                rgStatus = (RadioGroup) contentView.findViewById(R.id.rgStatus);
                rbPending = (RadioButton) contentView.findViewById(R.id.rbPending);
                rbRejected = (RadioButton) contentView.findViewById(R.id.rbRejected);
                rbApproved = (RadioButton) contentView.findViewById(R.id.rbApproved);
                rbAll = (RadioButton) contentView.findViewById(R.id.rbAll);
                tvDateRangeStatus = (CustomTextView) contentView.findViewById(R.id.tvDateRangeStatus);
                llDateRangePicker = (LinearLayout) contentView.findViewById(R.id.llDateRangePicker);
                //date range and other data
                widget = (MaterialCalendarView) contentView.findViewById(R.id.calendarView);
                // Days of the next and previous months are drawn too, so a range can begin or end
                // on a day outside the shown month.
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
                // The tile size is given as 50 dp and turned into pixels for this screen; at
                // density 2.0 each tile is 100 px.
                widget.setTileSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));

                widget.setTitleAnimationOrientation(MaterialCalendarView.HORIZONTAL);
                String dateS = "";
                Calendar c = Calendar.getInstance();
                // This log string uses Calendar's zero-based month as it is, so in January it
                // shows 0 where the CalendarDay below gets 1.
                dateS = c.get(Calendar.YEAR) + ", " + c.get(Calendar.MONTH) + ", " + c.get(Calendar.DAY_OF_MONTH);
                Log.e("date", dateS);
                // Calendar.MONTH counts from 0 and CalendarDay counts months from 1, hence the +1
                // that puts today's month on screen.
                CalendarDay cDate = CalendarDay.from(
                        Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH) + 1,
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                widget.setCurrentDate(cDate);
                // Range mode makes the widget report a drag or two taps through onRangeSelected,
                // which is where dateRange is set.
                widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
                widget.state().edit()
                        .setCalendarDisplayMode(CalendarMode.MONTHS)
                        .commit();
                // The picker row, the range label and the status label all toggle the same
                // calendar between VISIBLE and GONE, so a tap on any of them opens or closes it.
                llDateRangePicker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (widget.getVisibility() == View.VISIBLE){
                                        widget.setVisibility(View.GONE);
                                }else{
                                        widget.setVisibility(View.VISIBLE);
                                }
                        }
                });
                tvDateRange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (widget.getVisibility() == View.VISIBLE){
                                        widget.setVisibility(View.GONE);
                                }else{
                                        widget.setVisibility(View.VISIBLE);
                                }
                        }
                });
                tvDateRangeStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (widget.getVisibility() == View.VISIBLE){
                                        widget.setVisibility(View.GONE);
                                }else{
                                        widget.setVisibility(View.VISIBLE);
                                }
                        }
                });
                imgbtn_apply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                closeFilter(applied_filters);
                        }
                });

                // status holds an empty string until a radio button is checked, then one of four
                // lowercase values that goes out as mask_type.
                rgStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (group.getCheckedRadioButtonId() == rbAll.getId()) {
                                        status = "all";
                                }
                                if (group.getCheckedRadioButtonId() == rbPending.getId()) {
                                        status = "pending";
                                }
                                if (group.getCheckedRadioButtonId() == rbApproved.getId()) {
                                        status = "approved";
                                }
                                if (group.getCheckedRadioButtonId() == rbRejected.getId()) {
                                        status = "rejected";
                                }
                        }
                });
                // A view keeps a single click listener, so this one replaces the applied_filters
                // listener set above and is the one that runs on apply.
                imgbtn_apply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                FiltersModel filters = new FiltersModel();
                                // Each filter field gets either the current selection or an empty
                                // string, so none of them is left null; an empty count box, for
                                // example, sends top_masks as "".
                                if(!etNoOfMasks.getText().toString().isEmpty()){
                                        filters.top_masks = etNoOfMasks.getText().toString();
                                }else{
                                        filters.top_masks = "";
                                }
                                // serverId only becomes empty after onNothingSelected; before the
                                // spinner reports anything it is still "0".
                                if(!serverId.isEmpty()){
                                        filters.server_id = serverId;
                                }else{
                                        filters.server_id = "";
                                }
                                if(!dateRange.isEmpty()){
                                        filters.daterange = dateRange;
                                }else{
                                        filters.daterange = "";
                                }
                                // operator keeps the spinner label default until the operator
                                // spinner reports a position, which replaces it with one of the
                                // short lowercase codes set in init.
                                if(!operator.isEmpty()){
                                        filters.operator = operator;
                                }else{
                                        filters.operator = "";
                                }
                                if(!status.isEmpty()){
                                        filters.mask_type = status;
                                }else{
                                        filters.mask_type = "";
                                }
                                closeFilter(filters);
                        }
                });

                //params to set
                setAnimationDuration(400);
                setPeekHeight(300);
                // Both casts throw ClassCastException at setup if the host activity lacks either
                // interface.
                setCallbacks((Callbacks) getActivity()); //to get back result
                setAnimationListener((AnimationListener) getActivity()); //to get animation callbacks
                setViewgroupStatic(ll_buttons); // layout to stick at bottom on slide
                setViewMain(rl_content); // main bottomsheet view
                setMainContentView(contentView); // call at end before super
                super.setupDialog(dialog, style); //call super at last
        }

        /**
         * Runs from the server-list callback once serversList is filled. It binds both spinners
         * and keeps serverId and operator in step with their selections.
         */
        private void init(View view) {

                tinyDB = new TinyDB(getActivity());

                // The position of each label in this list is what the operator listener maps to a
                // code, so reordering or inserting entries changes which code goes out.
                operatorsList = new ArrayList<>();
                operatorsList.add("Mobilink");
                operatorsList.add("Zong (Paktel)");
                operatorsList.add("Warid Telecom (PVT)");
                operatorsList.add("Ufone (Pak Telecom)");
                operatorsList.add("Telenor Pakistan");
                operatorsList.add("SCO");


                Typeface.createFromAsset(getActivity().getAssets(), "Telenor.otf");



                spinnerOperators = (AppCompatSpinner) view.findViewById(R.id.spinnerOperators);
                spinnerServers = (AppCompatSpinner) view.findViewById(R.id.spinnerServers);




                adapterOperators = new SpinnerAdapter(getActivity(), R.layout.custom_spinner_item, operatorsList);
                spinnerOperators.setAdapter(adapterOperators);


                // The adapter is built on serversList, which the callback sets just before calling
                // init, so the list exists when the spinner is bound.
                adaptersServers = new SpinnerAdapterMoblink(getActivity(), R.layout.custom_spinner_item, serversList);
                spinnerServers.setAdapter(adaptersServers);

                // The selected position indexes straight into serversList, so adapter order and
                // list order must match; position 2 sends the id of the third server.
                spinnerServers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                serverId = serversList.get(i).getServerId().toString();
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                                serverId = "";
                        }
                });


                // Positions 0 to 5 map to the six labels in list order; any other position leaves
                // operator unchanged. Android usually reports position 0 when the spinner is first
                // laid out, so operator normally becomes the first code before any tap.
                spinnerOperators.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (i == 0){
                                        operator = "jazz";
                                }else if(i ==1){
                                        operator = "zong";
                                }else if(i ==2){
                                        operator = "warid";
                                }else if(i ==3){
                                        operator = "ufone";
                                }else if(i ==4){
                                        operator = "telenor";
                                }else if(i ==5){
                                        operator = "sco";
                                }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                                operator = "";
                        }
                });
        }


        /**
         * Single-day taps need no handling here, because range mode reports its result through
         * onRangeSelected.
         */
        @Override
        public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        }

        /**
         * Called by the calendar with every day from the first to the last of the chosen range. It
         * marks both ends through the decorator, writes the label, and builds dateRange from the
         * first and last entries.
         */
        @Override
        public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {

                if (dates.size() > 0){
                        // The decorator is told which two days are the ends, and
                        // invalidateDecorators redraws the calendar so the new marks appear.
                        decorator.addFirstAndLast(dates.get(0), dates.get(dates.size()-1));
                        widget.invalidateDecorators();
                }
                // The label joins the two ends with " : " and dateRange joins them with " - ";
                // neither pads month or day, so a day such as the 5th shows as 5.
                tvDateRangeStatus.setText(dates.get(0).getYear() + "-"
                                + dates.get(0).getMonth() + "-"
                                + dates.get(0).getDay() + " : " +
                                dates.get(dates.size()-1).getYear() + "-"
                                + dates.get(dates.size()-1).getMonth() + "-"
                                + dates.get(dates.size()-1).getDay());

                Log.e("First", dates.get(0) + ", Last:" + dates.get(dates.size()-1));

                // This string is what apply sends as daterange; it stays empty until a range has
                // been picked.
                dateRange = dates.get(0).getYear() + "-"
                        + dates.get(0).getMonth() + "-"
                        + dates.get(0).getDay() + " - " +
                        dates.get(dates.size()-1).getYear() + "-"
                        + dates.get(dates.size()-1).getMonth() + "-"
                        + dates.get(dates.size()-1).getDay();

        }

        /**
         * Fetches the server list with the session id from the stored login. On status 1 it
         * reveals the scroll view and calls init. A negative status shows the server's messages in
         * errorsDialog, and any other status just closes the progress dialog. Every branch,
         * failure included, dismisses progressDialog, so the loading overlay never stays up.
         */
        public void getServers(ProgressDialog progressDialog, View view) {
                RetrofitClass.getInstance().getWebRequestsInstance().
                        getMasksListFromServer(loginResponse.getUser().getApiSessionId())
                        .enqueue(new Callback<CreateMaskModel>() {
                                @Override
                                public void onResponse(Call<CreateMaskModel> call, Response<CreateMaskModel> response) {
                                        if (response.isSuccessful()){
                                                // Status 1 is the only path that fills serversList
                                                // and calls init, so after any other reply the
                                                // spinners stay unbound and the defaults remain.
                                                if (response.body().getStatus() == 1){
                                                        progressDialog.dismiss();
                                                        view.findViewById(R.id.scView).setVisibility(View.VISIBLE);
                                                        serversList = response.body().getServers();
                                                        init(view);
                                                }else if (response.body().getStatus() < 0){
                                                        errorsDialog(response.body().getMessage(), getActivity());
                                                        progressDialog.dismiss();
                                                } else {
                                                        progressDialog.dismiss();
                                                }
                                        }else{
                                                Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                                                progressDialog.dismiss();
                                        }
                                }
                                @Override
                                public void onFailure(Call<CreateMaskModel> call, Throwable t) {
                                        Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                        t.printStackTrace();
                                }
                        });
        }
        /**
         * Shows the messages in a list inside a non-cancelable dialog, so a back press or an
         * outside tap won't close it and only OK does.
         */
        public void errorsDialog(ArrayList<String> errorsMessage, Context context) {
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_errors);
                dialog.setCancelable(false);
                CustomButton btnOk = dialog.findViewById(R.id.btnOk);
                RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                AdapterErrors adapterErrors = new AdapterErrors(errorsMessage, context);
                rvErrors.setLayoutManager(layoutManager);
                rvErrors.setAdapter(adapterErrors);
                btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                dialog.dismiss();
                        }
                });
                dialog.show();
        }

        /**
         * Asks whether to sign in again. No ends the whole task with finishAffinity. Yes marks the
         * user logged out, may clear the stored user data, opens Login and then ends the task.
         */
        public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_session_expired);
                CustomButton btnYes = dialog.findViewById(R.id.btnYes);
                CustomButton btnNo = dialog.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                dialog.dismiss();
                                getActivity().finishAffinity();
                        }
                });
                btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Taps less than 1000 ms after the last accepted one are ignored;
                                // a tap at 5600 ms after one at 5000 ms returns here without
                                // acting.
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                        return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();
                                // LoggedIn is cleared before the login screen starts, so the
                                // stored state already reads as signed out when Login opens.
                                tinyDB.putBoolean("LoggedIn", false);
                                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled) && !tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                                        tinyDB.remove("UserData");
                                }
                                Intent intent = new Intent(context, Login.class);
                                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Login in the task and
                                // removes the activities above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                dialog.dismiss();
                                getActivity().finishAffinity();
                        }
                });
                dialog.show();
        }

        /**
         * Shows a non-cancelable progress dialog with a transparent window and a custom layout
         * whose text view shows message. The caller gets the dialog back and must dismiss it.
         */
        public static ProgressDialog createProgressDialog(Context context, String message) {
                ProgressDialog progDialog = new ProgressDialog(context);
                // The dialog is shown before its content is set, because setting content on a
                // ProgressDialog before show is replaced when the dialog first builds itself. A
                // BadTokenException, raised when the context's window can't hold a dialog, is
                // caught, and setup still runs.
                try {
                        progDialog.show();
                } catch (WindowManager.BadTokenException e) {

                }
                // With cancel turned off, a back press won't hide the dialog, so only an explicit
                // dismiss, as done in every getServers branch, removes it.
                progDialog.setCancelable(false);
                progDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                progDialog.setContentView(R.layout.progress_dialog_new_processing);
                CustomTextView text = progDialog.findViewById(R.id.text);
                text.setText(message);
                return progDialog;
        }
}
