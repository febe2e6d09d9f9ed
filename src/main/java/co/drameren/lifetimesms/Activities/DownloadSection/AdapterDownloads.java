/*
 * RecyclerView adapter that lists downloadable exports. Each row shows a title plus up to four
 * detail lines, chosen by the item's download type. onBindViewHolder resets every detail view to
 * visible, then fills or hides them per type, because recycled rows keep the visibility left by
 * their previous item. Tapping a row's download area reports the bound position to
 * ItemClickListeners. Whole-row clicks and long clicks go through the ViewHolder's own listener,
 * which only logs.
 */
package co.drameren.lifetimesms.Activities.DownloadSection;

import android.Manifest;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AdapterDownloads extends RecyclerView.Adapter<AdapterDownloads.ViewHolder> {

    private ArrayList<Download> list;
    private AppCompatActivity mContext;

    private int isShowing;
    private TinyDB tinyDB;
    private LoginResponse loginResponse;
    private ItemClickListeners itemClickListeners;
    private long mLastClickTime = 0;
    ProgressDialog pd;
    String p1 = Manifest.permission.READ_EXTERNAL_STORAGE;
    String p2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The list must be non-null here because its size is logged. Stored login data is parsed at
     * construction time.
     */
    public AdapterDownloads(ArrayList<Download> list, AppCompatActivity context, int isShowing, ItemClickListeners itemClickListeners) {
        this.list = list;
        this.mContext = context;
        this.isShowing = isShowing;
        this.tinyDB = new TinyDB(context);
        this.itemClickListeners = itemClickListeners;
        this.loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        Log.e("ListSize", "" + list.size());
    }

    public interface ItemClickListeners {
        void onDownloadClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_downloads, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Replaces the list and flag without notifying the RecyclerView, so the caller must trigger a
     * notify for rows to refresh.
     */
    public void setItems(ArrayList<Download> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The download type is compared case-insensitively, so "SMS" and "sms" select the same
        // branch. An unrecognised type falls through to the final branch, which shows only the
        // title.
        Download details = list.get(position);
        if (details.getDetails().getDownloadType().equalsIgnoreCase("masks_filter")) {
            // Every branch starts here to undo visibility set by a previous bind of the same
            // recycled holder. Without it, a "badwords" row reused for a "group" row would keep
            // tvMemberCount hidden.
            showAllItems(holder);
            holder.tvType.setText(list.get(position).getDetails().getTitle().toString());
            // tvGroupName is used as the first detail line for every type, and its label depends
            // on the branch.
            holder.tvGroupName.setText("Date Range: " + list.get(position).getDetails().getDateRange().toString());
            holder.tvMemberCount.setText("Mask Type: " + list.get(position).getDetails().getMaskType().toString());
            holder.tvNoOfRecords.setText("No. Of Records: " + list.get(position).getDetails().getNoOfRecords().toString());
            holder.tvServerID.setText("Server ID: " + list.get(position).getDetails().getServerID().toString());
        } else if (details.getDetails().getDownloadType().equalsIgnoreCase("badwords")) {
            showAllItems(holder);
            holder.tvType.setText(list.get(position).getDetails().getTitle());
            holder.tvGroupName.setText("Total Words: " + list.get(position).getDetails().getTotalWords().toString());
            holder.tvMemberCount.setVisibility(View.GONE);
            holder.tvNoOfRecords.setVisibility(View.GONE);
            holder.tvServerID.setVisibility(View.GONE);
        } else if (details.getDetails().getDownloadType().equalsIgnoreCase("blacklist")) {
            showAllItems(holder);
            holder.tvType.setText(list.get(position).getDetails().getTitle());
            holder.tvGroupName.setText("Total Numbers: " + list.get(position).getDetails().getTotalNumbers().toString());
            holder.tvMemberCount.setVisibility(View.GONE);
            holder.tvNoOfRecords.setVisibility(View.GONE);
            holder.tvServerID.setVisibility(View.GONE);
        } else if (details.getDetails().getDownloadType().equalsIgnoreCase("templates")) {
            showAllItems(holder);
            holder.tvType.setText(list.get(position).getDetails().getTitle());
            holder.tvGroupName.setText("Total Templates: " + list.get(position).getDetails().getTotalTemplates().toString());
            holder.tvMemberCount.setVisibility(View.GONE);
            holder.tvNoOfRecords.setVisibility(View.GONE);
            holder.tvServerID.setVisibility(View.GONE);
        } else if (details.getDetails().getDownloadType().equalsIgnoreCase("group")) {
            showAllItems(holder);
            holder.tvType.setText(list.get(position).getDetails().getTitle());
            // String concatenation turns a missing value into the text "null" instead of throwing,
            // unlike the toString() calls on Integer fields.
            holder.tvGroupName.setText("Groups: " + list.get(position).getDetails().getGroups());
            holder.tvMemberCount.setText("Total Members: " + list.get(position).getDetails().getTotalMembers().toString());
            holder.tvNoOfRecords.setVisibility(View.GONE);
            holder.tvServerID.setVisibility(View.GONE);
        } else if (details.getDetails().getDownloadType().equalsIgnoreCase("credit")) {
            showAllItems(holder);
            holder.tvType.setText(list.get(position).getDetails().getTitle());
            holder.tvGroupName.setText("Filter: " + list.get(position).getDetails().getFilter());
            holder.tvMemberCount.setText("Total Logs: " + list.get(position).getDetails().getTotalLogs().toString());
            holder.tvNoOfRecords.setVisibility(View.GONE);
            holder.tvServerID.setVisibility(View.GONE);
        } else if (details.getDetails().getDownloadType().equalsIgnoreCase("sms")) {
            showAllItems(holder);
            holder.tvType.setText(list.get(position).getDetails().getTitle());
            holder.tvGroupName.setText("Filter: " + list.get(position).getDetails().getFilter());
            holder.tvMemberCount.setText("Type: " + list.get(position).getDetails().getType());
            holder.tvNoOfRecords.setText("Total Logs: " + list.get(position).getDetails().getTotalLogs().toString());
            holder.tvServerID.setVisibility(View.GONE);
        } else {
            showAllItems(holder);
            holder.tvType.setText(list.get(position).getDetails().getTitle());
            holder.tvGroupName.setVisibility(View.GONE);
            holder.tvMemberCount.setVisibility(View.GONE);
            holder.tvNoOfRecords.setVisibility(View.GONE);
            holder.tvServerID.setVisibility(View.GONE);
        }

        // The position is captured when the row is bound, so it is the index in list as of that
        // bind.
        holder.mDownload.setOnClickListener(v -> {
            Log.e("clicked", "true");
            itemClickListeners.onDownloadClick(position);
        });

        // Set again on every bind, so onClick and onLongClick in the holder find a listener once
        // the row has been bound.
        holder.setClickListener((view, position1, isLongClick) -> Log.e("clicked", "true"));

    }

    private void showAllItems(ViewHolder holder) {
        holder.tvType.setVisibility(View.VISIBLE);
        holder.tvGroupName.setVisibility(View.VISIBLE);
        holder.tvMemberCount.setVisibility(View.VISIBLE);
        holder.tvNoOfRecords.setVisibility(View.VISIBLE);
        holder.tvServerID.setVisibility(View.VISIBLE);
    }

    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * A null list yields zero rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Holds the title, the download area and four detail text views, and sends whole-row click and
     * long-click events to clickListener with an isLongClick flag.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private CustomTextView tvType;
        private LinearLayout mDownload;
        private CustomTextView tvGroupName, tvMemberCount, tvNoOfRecords, tvServerID;

        public ItemClickListener clickListener;

        public ViewHolder(View v) {
            super(v);
            v.setTag(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            tvType = (CustomTextView) v.findViewById(R.id.tvType);
            mDownload = (LinearLayout) v.findViewById(R.id.mDownload);
            tvGroupName = (CustomTextView) v.findViewById(R.id.tvGroupName);
            tvMemberCount = (CustomTextView) v.findViewById(R.id.tvMemberCount);
            tvServerID = (CustomTextView) v.findViewById(R.id.tvServerID);
            tvNoOfRecords = (CustomTextView) v.findViewById(R.id.tvNoOfRecords);

        }


        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // getPosition() gives the holder's current position, which may differ from the
            // position captured at bind time if the list changed since.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }

    }

}
