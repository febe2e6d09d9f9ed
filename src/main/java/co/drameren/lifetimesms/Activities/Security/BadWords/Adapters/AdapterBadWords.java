/*
 * Binds each Badword to an item_bad_word row that shows its word, and forwards edit taps, as the
 * bound position, to the ItemClickListeners given at construction. The host owns the data:
 * setItems swaps it without notifying, and the host refreshes the rows and maps positions back to
 * its own list.
 */
package co.drameren.lifetimesms.Activities.Security.BadWords.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Security.BadWords.BadWordsListing;
import co.drameren.lifetimesms.Activities.Security.BadWords.Models.Badword;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

/**
 * Bad word rows: the word and an edit action handed to ItemClickListeners. The row is a swipe row
 * whose hidden panel is the delete icon.
 */
public class AdapterBadWords extends RecyclerView.Adapter<AdapterBadWords.ViewHolder> {

    private ArrayList<Badword> list;
    private int isShowing;
    private ItemClickListeners itemClickListeners;

    public AdapterBadWords(ArrayList<Badword> list, BadWordsListing mContext, int isShowing, ItemClickListeners itemClickListeners) {
        this.list = list;
        this.isShowing = isShowing;
        this.itemClickListeners = itemClickListeners;
    }

    @Override
    public AdapterBadWords.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bad_word, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list without any notify call; the caller refreshes the rows afterwards.
     */
    public void setItems(ArrayList<Badword> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(AdapterBadWords.ViewHolder holder, final int position) {
        holder.tvTitle.setText(list.get(position).getWord());
        // A new listener is set on every bind because holders are reused for other positions; each
        // listener passes the position its row was bound at.
        holder.tvUpdate.setOnClickListener(v -> {
            itemClickListeners.onEditClick(position);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return list != null ? list.size() : 0;
    }

    public interface ItemClickListeners {
        void onEditClick(int position);
    }

    /**
     * Holds the word and edit views, looked up once when the holder is made, so binding only sets
     * the text and the listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView tvTitle, tvUpdate;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvTitle = itemLayoutView.findViewById(R.id.tvTitle);
            tvUpdate = itemLayoutView.findViewById(R.id.tvUpdate);
        }
    }
}
