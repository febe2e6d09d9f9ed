/*
 * Binds Voice objects to item_voice rows, each with a colour strip from its approve value and its
 * title. The list is kept by reference; the host edits it in place or swaps it with setItems, then
 * refreshes.
 */
package co.drameren.lifetimesms.Activities.Management.VoiceManagement.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Models.Voice;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.VoiceListing;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

/**
 * Lists voices as title rows with an approval colour strip; deleting is the host's swipe action.
 */
public class AdapterVoices extends RecyclerView.Adapter<AdapterVoices.ViewHolder> {

    ArrayList<Voice> list;
    /**
     * The listing screen, used here only for its resources to look up the strip colours.
     */
    VoiceListing mContext;

    public AdapterVoices(ArrayList<Voice> list, VoiceListing mContext, int isShowing) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Swaps the backing list without notifying; the caller refreshes the rows.
     */
    public void setItems(ArrayList<Voice> list, int isShowing) {
        this.list = list;
    }

    /**
     * Each voice needs approve set; it is unboxed for the comparison with 1.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only an approve value of 1 gets the approved colour, as for masks.
        holder.vApproved.setBackgroundColor(mContext.getResources().getColor(
                list.get(position).getApprove() == 1 ? R.color.colorPrimaryDark : R.color.colorRed));
        holder.tvTitle.setText("" + list.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View vApproved;
        CustomTextView tvTitle;

        /**
         * Views are looked up once per inflated row and reused on every later bind.
         */
        public ViewHolder(View view) {
            super(view);
            vApproved = view.findViewById(R.id.vApproved);
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }
}
