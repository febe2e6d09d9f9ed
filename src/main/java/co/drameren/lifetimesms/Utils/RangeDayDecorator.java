package co.drameren.lifetimesms.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import co.drameren.lifetimesms.R;

/**
 * Marks the first and last day of the selected date range with a dark circle and white bold text.
 */
public class RangeDayDecorator implements DayViewDecorator {

    private final GradientDrawable circle = new GradientDrawable();
    private final int textColor;
    private CalendarDay first, last;

    public RangeDayDecorator(Context context) {
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        textColor = ContextCompat.getColor(context, R.color.colorWhite);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return day.equals(first) || day.equals(last);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(circle);
        view.addSpan(new ForegroundColorSpan(textColor));
        view.addSpan(new StyleSpan(Typeface.BOLD));
    }

    /**
     * Replaces the marked ends; the calendar shows them after invalidateDecorators().
     */
    public void addFirstAndLast(CalendarDay first, CalendarDay last) {
        this.first = first;
        this.last = last;
    }
}
