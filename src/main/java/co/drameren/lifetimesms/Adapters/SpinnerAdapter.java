package co.drameren.lifetimesms.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import co.drameren.lifetimesms.R;

import java.util.ArrayList;

/**
 * Spinner of plain texts. The closed spinner and its drop-down use the same row layout, which
 * must contain tvEventName.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource, ArrayList<String> list) {
        super(context, resource, R.id.tvEventName, list);
    }
}
