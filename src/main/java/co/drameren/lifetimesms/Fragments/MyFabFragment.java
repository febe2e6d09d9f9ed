/*
 * Builds a slide-up filter panel on AAH_FabulousFragment that collects message-log filters
 * (sender, recipient, message ID, date range, status, account type) and hands them to closeFilter
 * as a FiltersModel. setupDialog inflates the layout, sets up a range-selection calendar and the
 * toggle and radio listeners, then passes the views and the host activity's callbacks to the base
 * class before calling super. The radio listeners and onRangeSelected write the dateRange, status
 * and accountType fields, which the apply button reads together with the three text fields. status
 * starts as "mixed" and the other two as empty strings, so a control the user never touches yields
 * that starting value.
 */
package co.drameren.lifetimesms.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.drameren.lifetimesms.Models.Entery;
import co.drameren.lifetimesms.Models.FiltersModel;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.RangeDayDecorator;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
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

public class MyFabFragment extends AAH_FabulousFragment  implements OnDateSelectedListener ,OnRangeSelectedListener{

    /**
     * In this pattern, d is the day of the month without zero padding, and EEE is the short
     * weekday name.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("EEE, yyyy-MM-d");

    CustomEditText etMessageID,etRecepient;
    CustomButton imgbtn_apply;

    public static MyFabFragment newInstance() {
        MyFabFragment f = new MyFabFragment();
        return f;
    }

    MaterialCalendarView widget;
    ArrayList<Entery> applied_filters = new ArrayList<>();;
    private DisplayMetrics metrics;
    private RangeDayDecorator decorator;
    CustomTextView tvDateRange;
    RadioGroup rgStatus,rgAccountType;
    RadioButton rbPending,rbRejected,rbSent,rbUsersLogs,rbMyLogs,rbAll,rbMixed;
    CustomEditText etSender;
    CustomTextView tvDateRangeStatus;
    LinearLayout llDateRangePicker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display metrics are cached once the fragment is created.
        metrics = getResources().getDisplayMetrics();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.filter_view, null);
        RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = (LinearLayout) contentView.findViewById(R.id.ll_buttons);
        imgbtn_apply = (CustomButton) contentView.findViewById(R.id.imgbtn_apply);
        // The decorator is shared with onRangeSelected, which gives it the first and last days of
        // each chosen range.
        decorator = new RangeDayDecorator(getActivity());
        etMessageID = (CustomEditText)contentView.findViewById(R.id.etMessageID);
        etRecepient = (CustomEditText)contentView.findViewById(R.id.etRecepient);
        tvDateRange = (CustomTextView)contentView.findViewById(R.id.tvDateRange);
        etSender = (CustomEditText)contentView.findViewById(R.id.etSender);
        rbPending = (RadioButton)contentView.findViewById(R.id.rbPending);
        rbRejected = (RadioButton)contentView.findViewById(R.id.rbRejected);
        rbSent = (RadioButton)contentView.findViewById(R.id.rbSent);
        rbUsersLogs = (RadioButton)contentView.findViewById(R.id.rbUsersLogs);
        rbMyLogs = (RadioButton)contentView.findViewById(R.id.rbMyLogs);
        rbAll = (RadioButton)contentView.findViewById(R.id.rbAll);
        rbMixed = (RadioButton)contentView.findViewById(R.id.rbMixed);
        rgAccountType = (RadioGroup)contentView.findViewById(R.id.rgAccountType);
        rgStatus = (RadioGroup)contentView.findViewById(R.id.rgStatus);
        tvDateRangeStatus = (CustomTextView)contentView.findViewById(R.id.tvDateRangeStatus);
        llDateRangePicker = (LinearLayout)contentView.findViewById(R.id.llDateRangePicker);
        widget = (MaterialCalendarView)contentView.findViewById(R.id.calendarView);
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
        // The 50dp tile size is converted to pixels for this screen, e.g. 150 px at a density
        // factor of 3.0.
        widget.setTileSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics()));
        widget.setTitleAnimationOrientation(MaterialCalendarView.HORIZONTAL);

        Log.e("date",
                Calendar.getInstance().get(Calendar.YEAR)+", "+
                        (Calendar.getInstance().get(Calendar.MONTH))+", "+
                        Calendar.getInstance().get(Calendar.DATE));
        // Calendar.MONTH counts from 0 while CalendarDay.from takes months 1 to 12, hence the +1;
        // March is 2 in Calendar and becomes 3.
        CalendarDay calendarDay = CalendarDay.from(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH)+1,
                Calendar.getInstance().get(Calendar.DATE));
        widget.setCurrentDate(calendarDay);
        // In range mode, picking two days reports every day between them through onRangeSelected.
        widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        widget.state().edit()
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();

        // This and the next two listeners toggle the calendar the same way, from three different
        // tap targets.
        llDateRangePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widget.getVisibility() == View.VISIBLE) {
                    widget.setVisibility(View.GONE);
                }else{
                    widget.setVisibility(View.VISIBLE);
                }
            }
        });
        tvDateRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widget.getVisibility() == View.VISIBLE) {
                    widget.setVisibility(View.GONE);
                }else{
                    widget.setVisibility(View.VISIBLE);
                }
            }
        });
        tvDateRangeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widget.getVisibility() == View.VISIBLE) {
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


        // A RadioGroup has at most one checked button, so at most one branch matches. When the
        // check is cleared, the id is -1, no branch matches, and status keeps its last value.
        rgStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                if (rg.getCheckedRadioButtonId() == rbPending.getId()) {
                    status = "pending";
                }
                if (rg.getCheckedRadioButtonId() == rbSent.getId()) {
                    status = "sent";
                }
                if (rg.getCheckedRadioButtonId() == rbRejected.getId()) {
                    status = "rejected";
                }
                if (rg.getCheckedRadioButtonId() == rbMixed.getId()) {
                    status = "mixed";
                }
            }
        });
        // No button maps to an empty string, so accountType stays "" until the user picks one.
        rgAccountType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                if (rg.getCheckedRadioButtonId() == rbAll.getId()) {
                    accountType = "all";
                }
                if (rg.getCheckedRadioButtonId() == rbMyLogs.getId()) {
                    accountType = "my";

                }
                if (rg.getCheckedRadioButtonId() == rbUsersLogs.getId()) {
                    accountType = "users";
                }
            }
        });


        // Builds a FiltersModel and passes it to closeFilter. Each text field contributes its
        // text, or "" when left blank.
        imgbtn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FiltersModel filtersModel = new FiltersModel();

                if(!etSender.getText().toString().isEmpty()) {
                    filtersModel.setSender(etSender.getText().toString());
                }else{
                    filtersModel.setSender("");
                }

                if(!etRecepient.getText().toString().isEmpty()) {
                    filtersModel.setRecepient(etRecepient.getText().toString());
                }else{
                    filtersModel.setRecepient("");
                }

                if(!etMessageID.getText().toString().isEmpty()) {
                    filtersModel.setMessageId(etMessageID.getText().toString());
                }else{
                    filtersModel.setMessageId("");
                }

                // dateRange, status and accountType start as non-null strings and are only ever
                // set to non-null strings, so these isEmpty checks cannot meet null.
                if(!dateRange.isEmpty()) {
                    filtersModel.setDateRang(dateRange);
                }else{
                    filtersModel.setDateRang("");
                }

                if(!status.isEmpty()) {
                    filtersModel.setStatus(status);
                }else{
                    filtersModel.setStatus("");
                }

                if(!accountType.isEmpty()) {
                    filtersModel.setAccountType(accountType);
                }else{
                    filtersModel.setAccountType("");
                }

                closeFilter(filtersModel);

            }
        });




        // The animation takes 400 ms, and the panel first opens to a peek height of 300.
        setAnimationDuration(400);
        setPeekHeight(300);
        // The host activity must implement both Callbacks and AnimationListener, or these casts
        // throw ClassCastException.
        setCallbacks((Callbacks) getActivity());
        setAnimationListener((AnimationListener) getActivity());
        setViewgroupStatic(ll_buttons);
        setViewMain(rl_content);
        setMainContentView(contentView);
        super.setupDialog(dialog, style);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

    }
    String dateRange = "";
    String accountType = "";
    String status = "mixed";
    /**
     * Gives the endpoints of the range to the decorator and builds two texts from them: the
     * on-screen label joined with " : " and dateRange joined with " - ". CalendarDay months run
     * from 1 and no part is zero-padded, so a range from the 5th to the 12th of month 3 gives
     * year-3-5 - year-3-12.
     */
    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        if (dates.size() > 0) {
            decorator.addFirstAndLast(dates.get(0), dates.get(dates.size() - 1));
            // invalidateDecorators redraws the days, so the new endpoints show at once.
            widget.invalidateDecorators();
        }
         tvDateRangeStatus.setText(dates.get(0).getYear()+"-"+dates.get(0).getMonth()+"-"+dates.get(0).getDay()+" : " +
                 dates.get(dates.size() - 1).getYear()+"-"+dates.get(dates.size() - 1).getMonth() +"-"+
                 dates.get(dates.size() - 1).getDay());

        Log.e("First", dates.get(0) + ", Last:" + dates.get(dates.size() - 1) );
        dateRange = dates.get(0).getYear()+"-"+dates.get(0).getMonth()+"-"+dates.get(0).getDay()+" - " +
                dates.get(dates.size() - 1).getYear()+"-"+dates.get(dates.size() - 1).getMonth() +"-"+
                dates.get(dates.size() - 1).getDay();
    }
}
