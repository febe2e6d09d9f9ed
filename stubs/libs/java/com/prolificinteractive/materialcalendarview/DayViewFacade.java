// Stand-in for the material-calendarview 2.x library (not served by any registry): only the members this app calls.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;
import java.util.ArrayList;
import java.util.List;

/** What a decorator sets on a day cell: a background and spans over the day's text. */
public class DayViewFacade {

    Drawable background;
    final List<Object> spans = new ArrayList<>();

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }

    public void addSpan(Object span) {
        spans.add(span);
    }
}
