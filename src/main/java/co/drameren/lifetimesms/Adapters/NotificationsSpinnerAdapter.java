package co.drameren.lifetimesms.Adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * Spinner of notification choices; rows as in SpinnerAdapter.
 */
public class NotificationsSpinnerAdapter extends SpinnerAdapter {

    public NotificationsSpinnerAdapter(Context context, int resource, ArrayList<String> list) {
        super(context, resource, list);
    }
}
