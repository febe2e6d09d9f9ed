// Stand-in for the material-calendarview 2.x library (not served by any registry): only the members this app calls.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.TextViewCompat;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month grid: a title row with "<" and ">" to change month, a row of week days and six weeks of
 * day cells (Sunday first). Each day cell is a TextView showing the day number, tagged with its
 * CalendarDay (findViewWithTag(CalendarDay.from(y, m, d)) finds it). In SELECTION_MODE_RANGE a
 * first tap marks one day and a second tap closes the range and reports all its days.
 */
public class MaterialCalendarView extends LinearLayout {

    public static final int SHOW_ALL = 7;
    public static final int HORIZONTAL = 1;
    public static final int SELECTION_MODE_RANGE = 3;

    private final TextView title;
    private final LinearLayout weekDayRow;
    private final LinearLayout[] weekRows = new LinearLayout[6];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private OnDateSelectedListener dateListener;
    private OnRangeSelectedListener rangeListener;
    private TitleFormatter titleFormatter;
    private WeekDayFormatter weekDayFormatter;
    private CalendarDay current = CalendarDay.from(Calendar.getInstance());
    private CalendarDay first, last;
    /**
     * Selection starts as a fixed grey in this stub, while the library takes its default selection
     * colour from the theme's accent colour.
     */
    private int selectionMode, showOtherDates, selectionColor = 0xFFCCCCCC;
    private int weekDayAppearance, headerAppearance, dateAppearance, tileSize;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tileSize = (int) (44 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        header.addView(arrow("<", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(arrow(">", 1));
        addView(header);
        addView(weekDayRow = new LinearLayout(context));
        for (int i = 0; i < weekRows.length; i++) {
            addView(weekRows[i] = new LinearLayout(context));
        }
        redraw();
    }

    private TextView arrow(String text, final int months) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setPadding(32, 16, 32, 16);
        arrow.setOnClickListener(v -> {
            Calendar c = current.toCalendar();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, months);
            setCurrentDate(CalendarDay.from(c));
        });
        return arrow;
    }

    private void redraw() {
        Calendar c = current.toCalendar();
        title.setText(titleFormatter != null ? titleFormatter.format(current)
                : new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(c.getTime()));
        if (headerAppearance != 0) TextViewCompat.setTextAppearance(title, headerAppearance);
        weekDayRow.removeAllViews();
        for (int dow = Calendar.SUNDAY; dow <= Calendar.SATURDAY; dow++) {
            TextView label = cell(weekDayFormatter != null ? weekDayFormatter.format(dow)
                    : new DateFormatSymbols().getShortWeekdays()[dow], weekDayAppearance);
            weekDayRow.addView(label, new LayoutParams(tileSize, LayoutParams.WRAP_CONTENT));
        }
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Weeks always start on Sunday in this stub, while the library by default starts them on
        // the first day of the week of the default locale.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        for (LinearLayout week : weekRows) {
            week.removeAllViews();
            for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
                week.addView(dayCell(CalendarDay.from(c)), new LayoutParams(tileSize, tileSize));
            }
        }
    }

    private TextView cell(CharSequence text, int appearance) {
        TextView cell = new TextView(getContext());
        if (appearance != 0) TextViewCompat.setTextAppearance(cell, appearance);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }

    private TextView dayCell(final CalendarDay day) {
        boolean otherMonth = day.getMonth() != current.getMonth();
        boolean selected = day.equals(first) || (last != null && !day.isBefore(first) && !last.isBefore(day));
        Drawable background = null;
        if (selected) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(selectionColor);
            background = circle;
        }
        SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                DayViewFacade facade = new DayViewFacade();
                decorator.decorate(facade);
                if (facade.background != null) background = facade.background.getConstantState().newDrawable();
                for (Object span : facade.spans) {
                    text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        TextView cell = cell(text, dateAppearance);
        cell.setTag(day);
        cell.setBackground(background);
        cell.setAlpha(otherMonth ? 0.4f : 1f);
        // Any nonzero showOtherDates shows the days of other months in this stub, while the
        // library reads the value as flags and shows those days only when the other-months flag is
        // set.
        cell.setVisibility(otherMonth && showOtherDates == 0 ? INVISIBLE : VISIBLE);
        cell.setOnClickListener(v -> onDayClicked(day));
        return cell;
    }

    private void onDayClicked(CalendarDay day) {
        if (selectionMode != SELECTION_MODE_RANGE || first == null || last != null) {
            first = day;
            last = null;
            redraw();
            if (dateListener != null) dateListener.onDateSelected(this, day, true);
            return;
        }
        if (day.isBefore(first)) {
            last = first;
            first = day;
        } else {
            last = day;
        }
        List<CalendarDay> days = new ArrayList<>();
        for (Calendar c = first.toCalendar(); !c.after(last.toCalendar()); c.add(Calendar.DAY_OF_MONTH, 1)) {
            days.add(CalendarDay.from(c));
        }
        redraw();
        if (rangeListener != null) rangeListener.onRangeSelected(this, days);
    }

    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        redraw();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnRangeSelectedListener(OnRangeSelectedListener listener) {
        rangeListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        redraw();
    }

    public void invalidateDecorators() {
        redraw();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        redraw();
    }

    public void setWeekDayTextAppearance(int resId) {
        weekDayAppearance = resId;
        redraw();
    }

    public void setHeaderTextAppearance(int resId) {
        headerAppearance = resId;
        redraw();
    }

    public void setDateTextAppearance(int resId) {
        dateAppearance = resId;
        redraw();
    }

    /** null gives the default "MMMM yyyy" title. */
    public void setTitleFormatter(TitleFormatter formatter) {
        titleFormatter = formatter;
        redraw();
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        redraw();
    }

    /** Width and height of a day cell, in pixels. */
    public void setTileSize(int size) {
        tileSize = size;
        redraw();
    }

    /** The stand-in changes months without animation, so the orientation has nothing to steer. */
    public void setTitleAnimationOrientation(int orientation) {
    }

    /** Shows the month that holds day. */
    public void setCurrentDate(CalendarDay day) {
        current = day;
        redraw();
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        first = last = null;
        redraw();
    }

    public State state() {
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        /** The stand-in has month mode only. */
        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            return this;
        }

        public void commit() {
            redraw();
        }
    }
}
