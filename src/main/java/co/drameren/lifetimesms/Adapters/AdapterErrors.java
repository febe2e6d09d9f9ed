/*
 * Lists error messages one per row, binding each string as-is to the tvError text of an item_error
 * row.
 */
package co.drameren.lifetimesms.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

/**
 * One row per message for the errors dialog.
 */
public class AdapterErrors extends RecyclerView.Adapter<AdapterErrors.ViewHolder> {

    /**
     * Final and without a setter, so this adapter only ever shows the list it was built with;
     * changes to that list appear after the owner notifies.
     */
    private final ArrayList<String> list;
    private final Context mContext;

    public AdapterErrors(ArrayList<String> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates through the stored context; attachToRoot is false because RecyclerView adds the
        // row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_error, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvError.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list must not be null.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvError;

        public ViewHolder(View view) {
            super(view);
            tvError = view.findViewById(R.id.tvError);
        }
    }
}
