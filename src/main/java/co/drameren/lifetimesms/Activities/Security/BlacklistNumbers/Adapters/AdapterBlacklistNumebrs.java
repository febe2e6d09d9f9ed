/*
 * Binds a list of BlacklistNumber entries to RecyclerView rows inflated from
 * item_blacklist_number, and shows each entry's phone number. A tap on a row's update view is
 * passed to the ItemClickListeners callback with that row's position. The list can be replaced
 * through setItems, and a null list yields no rows.
 */
package co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.BlackListNumbersListing;
import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.Models.BlacklistNumber;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

/**
 * Blacklisted number rows: the phone number and an edit action handed to ItemClickListeners. The
 * row is a swipe row whose hidden panel is the delete icon.
 */
public class AdapterBlacklistNumebrs extends RecyclerView.Adapter<AdapterBlacklistNumebrs.ViewHolder> {

    private ArrayList<BlacklistNumber> list;
    private int isShowing;
    private ItemClickListeners itemClickListeners;

    public AdapterBlacklistNumebrs(ArrayList<BlacklistNumber> list, BlackListNumbersListing mContext, int isShowing, ItemClickListeners itemClickListeners) {
        this.list = list;
        this.isShowing = isShowing;
        this.itemClickListeners = itemClickListeners;
    }

    @Override
    public AdapterBlacklistNumebrs.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist_number, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list and the isShowing value without notifying the RecyclerView, so the rows
     * change only once the caller calls a notify method.
     */
    public void setItems(ArrayList<BlacklistNumber> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(AdapterBlacklistNumebrs.ViewHolder holder, final int position) {
        holder.tvTitle.setText(list.get(position).getPhone());
        // Only the index reaches the callback, not the BlacklistNumber itself.
        holder.tvUpdate.setOnClickListener(v -> {
            itemClickListeners.onEditClick(position);
        });
    }

    @Override
    public int getItemCount() {
        // A null list, which the constructor or setItems can set, gives zero rows instead of
        // failing.
        return list != null ? list.size() : 0;
    }

    /**
     * Receives the edit taps from every bound row.
     */
    public interface ItemClickListeners {
        void onEditClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView tvTitle, tvUpdate;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvTitle = itemLayoutView.findViewById(R.id.tvTitle);
            tvUpdate = itemLayoutView.findViewById(R.id.tvUpdate);
        }
    }
}
