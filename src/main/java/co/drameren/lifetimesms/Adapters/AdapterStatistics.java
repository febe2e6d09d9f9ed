/*
 * Binds each Statistic in list to an item_statistics row, writing its name and three counts into
 * text views with fixed labels; the list is only read.
 */
package co.drameren.lifetimesms.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Models.StatisticsModels.Statistic;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import java.util.ArrayList;

/**
 * Shows one statistics row per item: its label (a date or mask) and its total, delivered and
 * failed message counts.
 */
public class AdapterStatistics extends RecyclerView.Adapter<AdapterStatistics.ViewHolder> {

    /**
     * No setter exists, so the rows always come from the list given to the constructor.
     */
    ArrayList<Statistic> list;
    Context mContext;

    public AdapterStatistics(ArrayList<Statistic> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public AdapterStatistics.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_statistics, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterStatistics.ViewHolder holder, int position) {
        Statistic statistic = list.get(position);
        // Prefixing "" turns a null name into the text null instead of throwing.
        holder.tvName.setText("" + statistic.getName());
        // Each count gets its label in code: a total of 40 shows as Total: 40.
        holder.tvTotal.setText("Total: " + statistic.getTotal());
        holder.tvDelivered.setText("Delivered: " + statistic.getDelivered());
        holder.tvFailed.setText("Failed: " + statistic.getFailed());
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvName, tvTotal, tvDelivered, tvFailed;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvTotal = view.findViewById(R.id.tvTotal);
            tvDelivered = view.findViewById(R.id.tvDelivered);
            tvFailed = view.findViewById(R.id.tvFailed);
        }
    }
}
