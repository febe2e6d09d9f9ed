package co.drameren.lifetimesms.Adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * Spinner of sensor states; rows as in SpinnerAdapter.
 */
public class SensorSpinnerAdapter extends SpinnerAdapter {

    public SensorSpinnerAdapter(Context context, int resource, ArrayList<String> list) {
        super(context, resource, list);
    }
}
