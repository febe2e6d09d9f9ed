/*
 * Shows a bottom-sheet filter dialog for statistics, where the user picks a date range on a
 * calendar and one option in each of three radio groups, then returns them to the hosting activity
 * as a StatisticsModel. setupDialog inflates the layout, sets the calendar to range selection on
 * the current month, and attaches listeners that write the choices into the string fields
 * dateRange, type, stats and filters. The calendar callbacks on this class keep dateRange in step
 * with the selection. The apply button validates all four fields before calling closeFilter. The
 * hosting activity must implement Callbacks and AnimationListener.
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
import android.widget.Toast;

import co.drameren.lifetimesms.Models.StatisticsModel;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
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

public class MyFabFragmentStatistics extends AAH_FabulousFragment implements OnDateSelectedListener ,
        OnRangeSelectedListener{

    private DisplayMetrics metrics;
    MaterialCalendarView widget;
    /**
     * Marks the first and last day of a selected range; onRangeSelected fills it.
     */
    private RangeDayDecorator decorator;
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("EEE, yyyy-MM-d");
    ArrayList<StatisticsModel> applied_filters = new ArrayList<>();
    CustomTextView tvDateRange,tvDateRangeStatus;
    /**
     * Each stays empty until its control is used, and the apply handler treats empty as not
     * selected.
     */
    String dateRange = "",type = "",stats = "",filters = "";
    RadioGroup rgFilters,rgTypes,rgStats;
    RadioButton rbMyStats,rbUsersStats,rbSMSStats,rbVoiceSMSStats,rbTotalTraffic,rbMaskWise,rbIndividualMask;
    CustomButton imgbtn_apply;

    public static MyFabFragmentStatistics newInstance() {
        MyFabFragmentStatistics f = new MyFabFragmentStatistics();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metrics = getResources().getDisplayMetrics();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.filter_view_statistics, null);
        RelativeLayout rl_content = contentView.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = contentView.findViewById(R.id.ll_buttons);
        imgbtn_apply               = contentView.findViewById(R.id.imgbtn_apply);



        decorator = new RangeDayDecorator(getActivity());
        tvDateRange               = contentView.findViewById(R.id.tvDateRange);
        tvDateRangeStatus               = contentView.findViewById(R.id.tvDateRangeStatus);


        rbMyStats        = contentView.findViewById(R.id.rbMyStats);
        rbUsersStats          = contentView.findViewById(R.id.rbUsersStats);

        rbSMSStats             = contentView.findViewById(R.id.rbSMSStats);
        rbVoiceSMSStats              = contentView.findViewById(R.id.rvVoiceSMSStats);

        rbTotalTraffic             = contentView.findViewById(R.id.rbTotalTraffic);
        rbMaskWise              = contentView.findViewById(R.id.rbMaskWise);
        rbIndividualMask             = contentView.findViewById(R.id.rbIndividualMask);



        rgStats               = contentView.findViewById(R.id.rgStats);
        rgTypes               = contentView.findViewById(R.id.rgTypes);
        rgFilters               = contentView.findViewById(R.id.rgFilters);


        widget = contentView.findViewById(R.id.calendarView);

        widget.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
        // This fragment receives both single-date and range callbacks, which together maintain
        // dateRange.
        widget.setOnDateChangedListener(this);
        widget.setOnRangeSelectedListener(this);
        widget.addDecorator(decorator);

        widget.setSelectionColor( getResources().getColor(R.color.dateSelectionColor));
        widget.setWeekDayTextAppearance(R.style.CustomWeekDayTextAppearance);
        widget.setHeaderTextAppearance(R.style.CustomHeaderTextAppearance);
        widget.setDateTextAppearance(R.style.CustomDateTextAppearance);



        widget.setTitleFormatter(null);
        widget.setWeekDayFormatter(new ArrayWeekDayFormatter(getResources().getTextArray(R.array.custom_weekdays)));

        // Converts 50 dp to pixels for the current density and truncates; for example, 50 dp at
        // density 2.0 gives 100 px, and at 1.5 it gives 75 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        widget.setTileSize(px);
        widget.setTitleAnimationOrientation(MaterialCalendarView.HORIZONTAL);

        Log.e("date",Calendar.getInstance().get(Calendar.YEAR) +", "+Calendar.getInstance().get(Calendar.MONTH) +", "+Calendar.getInstance().get(Calendar.DATE));
        // CalendarDay months are 1-based, Calendar months are 0-based
        CalendarDay day = CalendarDay.from(Calendar.getInstance().get(Calendar.YEAR),(Calendar.getInstance().get(Calendar.MONTH)+1),Calendar.getInstance().get(Calendar.DATE));
        widget.setCurrentDate(day);

        // Range mode lets a selection span several days, which is what produces the
        // onRangeSelected calls.
        widget.setSelectionMode(widget.SELECTION_MODE_RANGE);
        // Month view is set through the calendar's state editor, and commit applies it.
        widget.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();


        imgbtn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFilter(applied_filters);
            }
        });

        // Maps the checked button to type: the SMS button gives "sms" and the voice button gives
        // "voice"; a cleared selection leaves the previous value.
        rgTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(group.getCheckedRadioButtonId() == rbSMSStats.getId()){
                    type = "sms";
                }

                if(group.getCheckedRadioButtonId() == rbVoiceSMSStats.getId()){
                    type = "voice";
                }
            }
        });
        // Same pattern for stats, giving "my" or "user".
        rgStats.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(group.getCheckedRadioButtonId() == rbMyStats.getId()){
                    stats = "my";
                }

                if(group.getCheckedRadioButtonId() == rbUsersStats.getId()){
                    stats = "user";
                }
            }
        });
        // Same pattern for filters, storing "1", "2" or "3" for the total traffic, mask-wise and
        // individual mask buttons in that order.
        rgFilters.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(group.getCheckedRadioButtonId() == rbTotalTraffic.getId()){
                    filters = "1";
                }

                if(group.getCheckedRadioButtonId() == rbMaskWise.getId()){
                    filters = "2";
                }

                if(group.getCheckedRadioButtonId() == rbIndividualMask.getId()){
                    filters = "3";
                }
            }
        });


        // replaces the listener set above
        imgbtn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A fresh model is built on every press, so nothing from an earlier rejected press
                // carries over.
                StatisticsModel model = new StatisticsModel();

                // Checks run in the order date range, type, stats, filter; the first empty field
                // shows its own toast and stops, so only a press with all four set closes the
                // dialog. For example, with a range and type chosen but no stats, the user sees
                // the stats toast even if a filter is chosen.
                if(!dateRange.isEmpty()){
                    model.setDateRange(dateRange);


                        if(!type.isEmpty()){
                            model.setType(type);


                                if(!stats.isEmpty()){
                                    model.setStats(stats);


                                        if(!filters.isEmpty()){
                                            model.setFilters(filters);

                                            // Hands the filled model to the activity through the
                                            // base class.
                                            closeFilter(model);
                                        }else{
                                            Toast.makeText(getActivity(), "Please select Filter!", Toast.LENGTH_SHORT).show();
                                        }

                                }else{
                                    Toast.makeText(getActivity(), "Please select Stats!", Toast.LENGTH_SHORT).show();
                                }

                        }else{
                            Toast.makeText(getActivity(), "Please select Type!", Toast.LENGTH_SHORT).show();
                        }

                }else{
                    Toast.makeText(getActivity(), "Please select date range!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setAnimationDuration(300);
        setPeekHeight(300);
        // Both casts throw ClassCastException unless the hosting activity implements these
        // interfaces.
        setCallbacks((Callbacks) getActivity());
        setAnimationListener((AnimationListener) getActivity());

        // Registers the button row as static and rl_content as the main view before delegating to
        // the base class.
        setViewgroupStatic(ll_buttons);
        setViewMain(rl_content);
        setMainContentView(contentView);

        super.setupDialog(dialog, style);
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // A single tap discards any stored range, so apply rejects until a new range is selected
        // and onRangeSelected sets dateRange again.
        dateRange = "";
    }

    @Override
    public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
        // Only when the range is non-empty are its endpoints passed to the decorator and the
        // decorators redrawn, so the marks appear.
        if (dates.size() > 0) {
            decorator.addFirstAndLast(dates.get(0), dates.get(dates.size() - 1));
            widget.invalidateDecorators();
        }
        // Shows the endpoints as year-month-day separated by " : "; the parts are not zero-padded,
        // so a single-digit month or day prints one digit.
        tvDateRangeStatus.setText(dates.get(0).getYear()+"-"+dates.get(0).getMonth()+"-"+dates.get(0).getDay()+" : "+dates.get(dates.size() - 1).getYear()+"-"+dates.get(dates.size() - 1).getMonth()+"-"+dates.get(dates.size() - 1).getDay());
        Log.e("First", dates.get(0)+", Last:"+dates.get(dates.size() - 1));

        // Stores the same endpoints separated by " - " instead, taking the first and last list
        // entries as start and end.
        dateRange = dates.get(0).getYear()+"-"+dates.get(0).getMonth()+"-"+dates.get(0).getDay()+" - "+dates.get(dates.size() - 1).getYear()+"-"+dates.get(dates.size() - 1).getMonth()+"-"+dates.get(dates.size() - 1).getDay();

    }
}
