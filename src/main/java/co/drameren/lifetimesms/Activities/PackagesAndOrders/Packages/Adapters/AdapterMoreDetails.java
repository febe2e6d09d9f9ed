/*
 * Shows a list of editable detail rows in a RecyclerView, each with a text box and a delete icon,
 * and keeps the backing list of MoreDetailsModel items updated as the user types. onBindViewHolder
 * stores the row position in the text box's tag before filling in its text. The text watcher, set
 * up once per ViewHolder, reads that tag to know which list slot to replace. Delete taps go to the
 * host through ClickListeners with the row position; removing the item and refreshing the view are
 * left to the host.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models.MoreDetailsModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AdapterMoreDetails extends RecyclerView.Adapter<AdapterMoreDetails.ViewHolder> {

    /**
     * The text watchers replace elements of this same list in place, so a caller holding the list
     * passed in sees the edits.
     */
    private ArrayList<MoreDetailsModel> list;
    private Context mContext;
    private long mLastClickTime = 0;
    private ProgressDialog pd;
    ClickListeners clickListeners;
    private LoginResponse loginResponse;


    /**
     * The list must be non-null here because its size is logged. The stored login data is parsed
     * once into loginResponse.
     */
    public AdapterMoreDetails(ArrayList<MoreDetailsModel> list, Context mContext,ClickListeners clickListeners) {
        this.list = list;
        this.mContext = mContext;
        TinyDB tinyDB =new TinyDB(mContext);
        this.clickListeners = clickListeners;
        loginResponse =new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        Log.e("ListSize", list.size() + "");
    }

    @Override
    public AdapterMoreDetails.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_details, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * This only swaps the reference; nothing is redrawn until the caller notifies the adapter of
     * the change.
     */
    public void setItems(ArrayList<MoreDetailsModel> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(AdapterMoreDetails.ViewHolder holder, final int position) {
        // The tag must be set before setText, because setText fires afterTextChanged, which writes
        // into the slot named by the tag. For position 2 with text abc, the watcher replaces list
        // item 2 with a new model holding abc and count 2.
        holder.etSender.setTag(position);
        holder.etSender.setText(list.get(position).getDetails());
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This passes the position captured when the row was bound. After the host removes
                // items, the remaining rows must be rebound so these indexes match the list again.
                clickListeners.onClickDeleteButton(position);
            }
        });

        // The no-op listener means row taps and long presses, which call clickListener in
        // ViewHolder, find a non-null listener and do nothing.
        holder.setClickListener((view, position1, isLongClick) -> {
        });
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private CustomEditText etSender;
        private ImageView ivDelete;
        public ItemClickListener clickListener;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            itemLayoutView.setTag(itemLayoutView);
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
            etSender = itemLayoutView.findViewById(R.id.etSender);
            ivDelete = itemLayoutView.findViewById(R.id.ivDelete);

            // Keep the backing list in sync with what the user types; the tag holds the bound position
            etSender.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // This unboxes the tag set in onBindViewHolder. The new model carries only the
                    // text and the position, so no other values of the previous item are kept. A
                    // position at or beyond the list size throws.
                    int pos=(int)etSender.getTag();
                    MoreDetailsModel moreDetailsModel=new MoreDetailsModel();
                    moreDetailsModel.setDetails(s.toString());
                    moreDetailsModel.setCount(pos);
                    list.set(pos,moreDetailsModel);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    public interface ClickListeners {
        void onClickDeleteButton(int position);
    }


}
