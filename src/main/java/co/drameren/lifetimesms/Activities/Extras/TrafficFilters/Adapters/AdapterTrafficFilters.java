/*
 * Feeds a RecyclerView with one row per TrafficFilter, showing its from value as the title and its
 * count as the message. Taps on a row's update label and download area go to the host's onClick
 * callback, along with the row position and the filter. Taps on the row body go to a per-holder
 * listener, which binding sets to a no-op. The constructor also parses the stored login data from
 * TinyDB.
 */
package co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Adapters;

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

import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models.TrafficFilter;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AdapterTrafficFilters extends RecyclerView.Adapter<AdapterTrafficFilters.ViewHolder> {

    private long mLastClickTime = 0;
    ArrayList<TrafficFilter> list = new ArrayList<>();
    AppCompatActivity mContext;
    int isShowing = 0;
    TinyDB tinyDB;
    ProgressDialog pd;
    onClick clicklisteners;
    LoginResponse loginResponse;

    /**
     * The list must be non-null here because its size is read for the log. The login JSON stored
     * under "LoginData" is parsed once, at construction.
     */
    public AdapterTrafficFilters(ArrayList<TrafficFilter> list, AppCompatActivity activity, int isShowing, onClick clicks) {
        this.list = list;
        mContext = activity;
        this.isShowing = isShowing;
        tinyDB = new TinyDB(mContext);
        this.clicklisteners = clicks;

        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        Log.e("ListSize", "" + list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_traffic_filter, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Only swaps the list reference and the isShowing value. Nothing here notifies the
     * RecyclerView, so rows already drawn keep their old content until a notify call rebinds them.
     */
    public void setItems(ArrayList<TrafficFilter> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Concatenating with an empty string turns a null from into the text "null". count, by
        // contrast, must be non-null because toString() is called on it.
        holder.tvTitle.setText("" + list.get(position).from);
        holder.tvMsg.setText("" + list.get(position).count.toString());
        // The lambdas capture the position passed to this bind. The callback therefore receives
        // the index the row had when it was last bound, together with the filter at that index.
        holder.tvUpdate.setOnClickListener(view -> clicklisteners.onEditClick(position, list.get(position)));
        holder.llDownload.setOnClickListener(view -> clicklisteners.onExportClick(position, list.get(position)));

        // Every bind installs an empty listener, so plain taps and long presses on the row body
        // reach the holder but trigger nothing.
        holder.setClickListener((view, position1, isLongClick) -> {

        });

    }

    public static boolean isValidEmail(CharSequence target) {
        return !(TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public int getItemCount() {

        // A null list, which setItems can install, yields zero rows rather than an exception.
        return list != null ? list.size() : 0;
    }

    /**
     * Looks up the row views once from item_traffic_filter and routes taps on the whole row to
     * clickListener, passing true for long presses.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CustomTextView tvTitle, tvMsg, tvUpdate;
        LinearLayout llDownload;
        View vApproved;


        public ItemClickListener clickListener;

        public ViewHolder(View view) {
            super(view);
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            llDownload = view.findViewById(R.id.llDownload);
            vApproved = view.findViewById(R.id.vApproved);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvUpdate = view.findViewById(R.id.tvUpdate);
            tvMsg = view.findViewById(R.id.tvMsg);

        }

        public void setClickListener(ItemClickListener itc) {
            this.clickListener = itc;
        }


        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no plain click follows it.
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }

    /**
     * The host implements this callback. Each method receives the bound position and the filter at
     * that position.
     */
    public interface onClick {
        void onEditClick(int position, TrafficFilter item);

        void onExportClick(int position, TrafficFilter item);

    }


}
