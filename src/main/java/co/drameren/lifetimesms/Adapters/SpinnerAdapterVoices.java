/*
 * Builds the rows of a voice spinner. The closed spinner (getView) and its drop-down
 * (getDropDownView) both go through createItemView, which inflates the given layout and writes the
 * title of the voice at that position into its tvEventName text view.
 */
package co.drameren.lifetimesms.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.drameren.lifetimesms.Models.Voice;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

/**
 * Spinner that shows each voice's title. The layout must contain tvEventName.
 */
public class SpinnerAdapterVoices extends ArrayAdapter<Voice> {

    private final LayoutInflater mInflater;
    private final int mResource;
    private ArrayList<Voice> list;

    public SpinnerAdapterVoices(Context context, int resource, ArrayList<Voice> list) {
        // Passing 0 as the text view id does no harm here, because both view methods are
        // overridden and ArrayAdapter's own row binding never runs.
        super(context, resource, 0, list);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.list = list;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    /**
     * Each call inflates a new row and does not reuse convertView. Passing false leaves attaching
     * the row to the spinner.
     */
    private View createItemView(int position, ViewGroup parent) {
        final View view = mInflater.inflate(mResource, parent, false);
        CustomTextView tvEventName = view.findViewById(R.id.tvEventName);
        tvEventName.setText(list.get(position).getTitle());
        return view;
    }
}
