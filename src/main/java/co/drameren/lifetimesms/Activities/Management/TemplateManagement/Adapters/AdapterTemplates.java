package co.drameren.lifetimesms.Activities.Management.TemplateManagement.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.TemplateManagement.Models.SmsTemplate;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

/**
 * Lists SMS templates as title and message rows; deleting is the host's swipe action.
 */
public class AdapterTemplates extends RecyclerView.Adapter<AdapterTemplates.ViewHolder> {

    ArrayList<SmsTemplate> list;

    public AdapterTemplates(ArrayList<SmsTemplate> list, Activity mContext, int isShowing) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Swaps the backing list without notifying; the caller refreshes the rows.
     */
    public void setItems(ArrayList<SmsTemplate> list, int isShowing) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTitle.setText("" + list.get(position).getTitle());
        holder.tvMsg.setText("" + list.get(position).getMessage());
        // The row layout is shared with group members, whose rows can be edited; templates can't.
        holder.tvUpdate.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvTitle, tvMsg, tvUpdate;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvMsg = view.findViewById(R.id.tvMsg);
            tvUpdate = view.findViewById(R.id.tvUpdate);
        }
    }
}
