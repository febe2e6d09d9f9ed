/*
 * Shows cart entries as rows; each entry stores a package as JSON, which Gson parses into a
 * Package during binding to fill the title, price, credit, rate and duration. The constructor
 * reads the stored login so binding can check the user's admin flag, but both branches hide the
 * edit and add-to-cart cards. Row clicks reach a listener that does nothing.
 */
package co.drameren.lifetimesms.Adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models.Package;
import co.drameren.lifetimesms.Models.DBPackagesModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AdapterCart extends RecyclerView.Adapter<AdapterCart.ViewHolder> {

    /**
     * Cart rows; each getJson() value must be a serialized Package for its row to fill.
     */
    ArrayList<DBPackagesModel> list;
    AppCompatActivity mContext;
    TinyDB tinyDB;
    ProgressDialog pd;
    LoginResponse loginResponse;
    private long mLastClickTime = 0L;

    /**
     * The list must be non-null here because its size is logged; loginResponse is parsed once from
     * the stored LoginData JSON.
     */
    public AdapterCart(ArrayList<DBPackagesModel> list, AppCompatActivity mContext) {
        this.list = list;
        this.mContext = mContext;
        this.tinyDB = new TinyDB(mContext);
        Gson gson = new Gson();
        String loginJson = tinyDB.getString("LoginData");
        loginResponse = gson.fromJson(loginJson, LoginResponse.class);

        Log.e("ListSize", "" + list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the rows without notifying the RecyclerView, so the caller must notify it.
     */
    public void setItems(ArrayList<DBPackagesModel> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        Package item;
        // Any parse or missing-field error, such as a null price making toString throw, is caught
        // and printed. The row then keeps whatever text its recycled views already held.
        try {
            item = new Gson().fromJson(list.get(position).getJson(), Package.class);
            holder.tvTitle.setText(item.getTitle());
            holder.tvPrice.setText(item.getPrice().toString());
            holder.tvCredit.setText(item.getCredit().toString());
            holder.tvRatePerSMS.setText(item.getRate().toString());
            // An unlimited value of 1 shows Unlimited; otherwise the count and unit are joined
            // with a space, e.g. 30 and Days give "30 Days".
            if (item.getUnlimited() == 1) {
                holder.tvDuration.setText("Unlimited");
            } else {
                holder.tvDuration.setText(item.getNoOfDuration().toString() + " " + item.getDuration().toString());
            }

            if (loginResponse.getUser().getIsAdmin() == 1) {
                holder.cvEdit.setVisibility(View.GONE);
                holder.cvAddToCart.setVisibility(View.GONE);
            } else {
                holder.cvEdit.setVisibility(View.GONE);
                holder.cvAddToCart.setVisibility(View.GONE);
            }

            holder.setClickListener(new ItemClickListener() {
                @Override
                public void onClick(View view, int position, boolean isLongClick) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set again outside the try so a row whose parse failed still has a listener, because the
        // holder's click handlers call it without a null check.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
            }
        });
    }

    /**
     * Caches the row views once per inflated layout, and routes whole-row click and long click to
     * clickListener with the position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ItemClickListener clickListener;
        private CustomTextView tvTitle, tvPrice,
                tvCredit, tvRatePerSMS, tvDuration, tvUpdate;
        private CardView cvEdit, cvAddToCart;
        private View vApproved;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            vApproved = itemView.findViewById(R.id.vApproved);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvCredit = itemView.findViewById(R.id.tvCredit);
            tvRatePerSMS = itemView.findViewById(R.id.tvRatePerSMS);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvUpdate = itemView.findViewById(R.id.tvUpdate);
            cvEdit = itemView.findViewById(R.id.cvEdit);
            cvAddToCart = itemView.findViewById(R.id.cvAddToCart);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), true);
            // Returning true consumes the long press, so a normal click does not also fire.
            return true;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return list != null ? list.size() : 0;
    }
}
