/*
 * Binds each credit Log in list to an item_credit_logs row, filling five text views from the Log's
 * fields. The list is only read here, and a list swapped in through setItems shows once the caller
 * notifies.
 */
package co.drameren.lifetimesms.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Models.CreditLogsModel.Log;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

/**
 * Shows one credit log per row: the account, the kind of change, the SMS and minutes it moved and
 * when.
 */
public class AdapterCreditLogs extends RecyclerView.Adapter<AdapterCreditLogs.ViewHolder> {

    ArrayList<Log> list;
    Context mContext;

    public AdapterCreditLogs(ArrayList<Log> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public AdapterCreditLogs.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; passing
        // parent still lets the layout's params apply.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_credit_logs, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Only swaps the reference. The caller must notify the adapter for rows to change.
     */
    public void setItems(ArrayList<Log> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(AdapterCreditLogs.ViewHolder holder, int position) {
        Log log = list.get(position);
        // Prefixing "" turns any value into text, null included, so a null username shows as the
        // word null instead of throwing.
        holder.tvUsername.setText("" + log.getUsername());
        holder.tvType.setText("" + log.getType());
        // The labels are written in code: an SMS count of 5 shows as SMS: 5.
        holder.tvSms.setText("SMS: " + log.getSms());
        holder.tvMinutes.setText("Minutes: " + log.getMinutes());
        holder.tvDate.setText("" + log.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        // A null list, whether given at construction or through setItems, gives zero rows rather
        // than an exception.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvUsername, tvType, tvSms, tvMinutes, tvDate;

        public ViewHolder(View view) {
            super(view);
            tvUsername = view.findViewById(R.id.tvUsername);
            tvType = view.findViewById(R.id.tvType);
            tvSms = view.findViewById(R.id.tvSms);
            tvMinutes = view.findViewById(R.id.tvMinutes);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }
}
