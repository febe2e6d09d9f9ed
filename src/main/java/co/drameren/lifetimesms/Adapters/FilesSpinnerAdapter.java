/*
 * Supplies the rows of a spinner that lists PersonalizedSmsFile entries by name. getView and
 * getDropDownView both go through createItemView. It inflates the given layout and writes the
 * item's name into tvEventName, so the closed spinner and its dropdown rows match.
 */
package co.drameren.lifetimesms.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.drameren.lifetimesms.Models.PersonalizedSmsFile;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

public class FilesSpinnerAdapter extends ArrayAdapter<String> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mResource;
    private ArrayList<PersonalizedSmsFile> list;

    public FilesSpinnerAdapter(Context context, int resource, ArrayList list) {
        // ArrayAdapter counts rows from this list, and the same object is stored in list for
        // names, so position always fits both. Text view id 0 is never used because both view
        // methods are overridden.
        super(context, resource, 0,list);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.list=list;
    }

    @Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return createItemView(position, cnvtView, prnt);
    }

    @Override public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return createItemView(pos, cnvtView, prnt);
    }


    private View createItemView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored. The layout in
        // mResource must hold a CustomTextView with id tvEventName.
        final View view = mInflater.inflate(mResource, parent, false);
        CustomTextView tvEventName = (CustomTextView) view.findViewById(R.id.tvEventName);
        // The "" prefix shows a null name as "null" instead of throwing.
        tvEventName.setText("" + list.get(position).getName());

        return view;
    }

}
