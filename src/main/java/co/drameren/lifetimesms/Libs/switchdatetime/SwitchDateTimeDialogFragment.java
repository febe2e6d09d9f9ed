/*
 * Lets the user pick a date and time inside a range. The time zone, mode, default date and start
 * view are read when onCreateDialog builds the views, so they must be set before that runs. A
 * single Calendar holds the choice. The DatePicker and TimePicker listeners write into it and
 * refresh the header. Each button reads it through chosenDate, which clamps it to the limits
 * again.
 */
package co.drameren.lifetimesms.Libs.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dialog that picks a date and a time between the minimum and maximum set on it. The header shows
 * the chosen day (in the month-and-day format) and time; a tap on it switches between the calendar
 * and the clock. Each button hands the chosen date and time to the OnButtonClickListener.
 */
public class SwitchDateTimeDialogFragment extends DialogFragment {

    private static final String TAG_LABEL = "LABEL";
    private static final String TAG_POSITIVE_BUTTON = "POSITIVE_BUTTON";
    private static final String TAG_NEGATIVE_BUTTON = "NEGATIVE_BUTTON";
    private static final String TAG_NEUTRAL_BUTTON = "NEUTRAL_BUTTON";

    private OnButtonClickListener mListener;
    private TimeZone timeZone = TimeZone.getDefault();
    private boolean is24HoursMode = false;
    private boolean startAtCalendarView = false;
    /**
     * Together with the maximum, this default leaves the range open: from the epoch up to
     * Long.MAX_VALUE / 2 milliseconds.
     */
    private Date minimumDateTime = new Date(0);
    private Date maximumDateTime = new Date(Long.MAX_VALUE / 2);
    private Date defaultDateTime;
    /**
     * showHeader sets this format's time zone each time it formats, so a format given through the
     * setter also follows timeZone.
     */
    private SimpleDateFormat dayAndMonthSimpleDate = new SimpleDateFormat("MMMM dd", Locale.getDefault());
    private Calendar calendar;

    /**
     * With a null neutral label, onCreateDialog adds no neutral button.
     */
    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        return newInstance(label, positiveButton, negativeButton, null);
    }

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton, String neutralButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_LABEL, label);
        args.putString(TAG_POSITIVE_BUTTON, positiveButton);
        args.putString(TAG_NEGATIVE_BUTTON, negativeButton);
        args.putString(TAG_NEUTRAL_BUTTON, neutralButton);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This throws if the fragment was created without arguments, that is, not through
        // newInstance.
        Bundle args = requireArguments();
        calendar = Calendar.getInstance(timeZone);
        // The calendar starts at the default date, or at now, and is then clamped, so the pickers
        // never open outside the limits.
        calendar.setTime(defaultDateTime != null ? defaultDateTime : new Date());
        keepWithinLimits();

        final TextView header = new TextView(getActivity());
        header.setPadding(32, 32, 32, 16);
        final DatePicker datePicker = new DatePicker(getActivity());
        final TimePicker timePicker = new TimePicker(getActivity());
        datePicker.setMinDate(minimumDateTime.getTime());
        datePicker.setMaxDate(maximumDateTime.getTime());
        // The listener's month is zero-based, like Calendar.MONTH. calendar.set(year, month, day)
        // keeps the hour and minute already chosen.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    calendar.set(year, month, day);
                    showHeader(header);
                });
        timePicker.setIs24HourView(is24HoursMode);
        // setCurrentHour takes 0 to 23 even when the picker shows 12-hour time.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener((view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            showHeader(header);
        });
        // Exactly one picker is visible at a time. A tap on the header swaps which one.
        datePicker.setVisibility(startAtCalendarView ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(startAtCalendarView ? View.GONE : View.VISIBLE);
        header.setOnClickListener(view -> {
            boolean calendarShown = datePicker.getVisibility() == View.VISIBLE;
            datePicker.setVisibility(calendarShown ? View.GONE : View.VISIBLE);
            timePicker.setVisibility(calendarShown ? View.VISIBLE : View.GONE);
        });
        showHeader(header);

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(header);
        content.addView(datePicker);
        content.addView(timePicker);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TAG_LABEL))
                .setView(scrollView)
                .setPositiveButton(args.getString(TAG_POSITIVE_BUTTON), (dialog, which) -> {
                    // Without a listener, the buttons only close the dialog.
                    if (mListener != null) mListener.onPositiveButtonClick(chosenDate());
                })
                .setNegativeButton(args.getString(TAG_NEGATIVE_BUTTON), (dialog, which) -> {
                    if (mListener != null) mListener.onNegativeButtonClick(chosenDate());
                });
        if (args.getString(TAG_NEUTRAL_BUTTON) != null) {
            builder.setNeutralButton(args.getString(TAG_NEUTRAL_BUTTON), (dialog, which) -> {
                // A listener that only implements OnButtonClickListener gets no call for the
                // neutral button.
                if (mListener instanceof OnButtonWithNeutralClickListener)
                    ((OnButtonWithNeutralClickListener) mListener).onNeutralButtonClick(chosenDate());
            });
        }
        return builder.create();
    }

    private void showHeader(TextView header) {
        // Example: 14:05 shows as 14:05 in 24-hour mode and as 02:05 plus the locale's PM marker
        // otherwise.
        SimpleDateFormat timeFormat = new SimpleDateFormat(is24HoursMode ? "HH:mm" : "hh:mm a", Locale.getDefault());
        timeFormat.setTimeZone(timeZone);
        dayAndMonthSimpleDate.setTimeZone(timeZone);
        header.setText(dayAndMonthSimpleDate.format(calendar.getTime()) + "  " + timeFormat.format(calendar.getTime()));
    }

    /**
     * The minimum is checked first, then the maximum. So if the minimum is after the maximum, the
     * calendar ends up at the maximum.
     */
    private void keepWithinLimits() {
        if (calendar.getTime().before(minimumDateTime)) calendar.setTime(minimumDateTime);
        if (calendar.getTime().after(maximumDateTime)) calendar.setTime(maximumDateTime);
    }

    /**
     * The picked date and time (seconds dropped), moved inside the minimum and maximum.
     */
    private Date chosenDate() {
        // Seconds are zeroed in the shared calendar itself, so 10:30:45.120 becomes 10:30:00.000.
        // A limit applied by the clamp afterwards may bring its own seconds back.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        keepWithinLimits();
        return calendar.getTime();
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mListener = onButtonClickListener;
    }

    /**
     * Used for the calendar when the dialog is built and again for every header refresh.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Read when the time picker is built and on every header refresh.
     */
    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    /**
     * The platform time picker marks AM/PM itself, so there is nothing to switch.
     */
    public void setHighlightAMPMSelection(boolean highlightAMPMSelection) {
    }

    /**
     * chosenDate also reads this field. A change after the dialog is built moves the clamp, but
     * not the date picker's range.
     */
    public void setMinimumDateTime(Date minimumDateTime) {
        this.minimumDateTime = minimumDateTime;
    }

    public void setMaximumDateTime(Date maximumDateTime) {
        this.maximumDateTime = maximumDateTime;
    }

    public void setDefaultDateTime(Date defaultDateTime) {
        this.defaultDateTime = defaultDateTime;
    }

    /**
     * Opens on the calendar instead of the clock.
     */
    public void startAtCalendarView() {
        this.startAtCalendarView = true;
    }

    /**
     * Format of the day in the header; it may hold only month (M) and day (d) fields.
     */
    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat simpleDateFormat) throws SimpleDateMonthAndDayFormatException {
        // Quoted literal text is removed first. Any other letter except d or M is then rejected.
        // So "MMMM dd" and "d 'de' MMMM" pass, and "yyyy MMM" throws because of y.
        if (simpleDateFormat.toPattern().replaceAll("'[^']*'", "").matches(".*[a-ce-zA-LN-Z].*")) {
            throw new SimpleDateMonthAndDayFormatException("Only month and day fields are allowed: " + simpleDateFormat.toPattern());
        }
        this.dayAndMonthSimpleDate = simpleDateFormat;
    }

    public static class SimpleDateMonthAndDayFormatException extends Exception {
        SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    public interface OnButtonWithNeutralClickListener extends OnButtonClickListener {
        void onNeutralButtonClick(Date date);
    }
}
