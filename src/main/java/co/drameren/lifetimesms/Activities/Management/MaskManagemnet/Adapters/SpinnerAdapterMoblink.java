/*
 * Supplies spinner rows that show each server's name, using one method for both the closed view
 * and the drop-down.
 */
package co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.drameren.lifetimesms.Models.CreateMaskModel;
import co.drameren.lifetimesms.Models.Server;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

public class SpinnerAdapterMoblink extends ArrayAdapter<CreateMaskModel> {
    private ArrayList<Server> list;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mResource;

    /**
     * Takes a raw list that backs both the ArrayAdapter and the Server-typed field, so every
     * element must be a Server or the cast in createItemView fails.
     */
    public SpinnerAdapterMoblink(Context context, int resource, ArrayList arrayList) {
        super(context, resource, 0, arrayList);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        list = arrayList;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on every call without reusing convertView, then fills tvEventName
        // with the name of the server at that position.
        final View view = mInflater.inflate(mResource, parent, false);

        CustomTextView textViewEventName = view.findViewById(R.id.tvEventName);
        textViewEventName.setText(list.get(position).getServerName());

        return view;
    }
}
