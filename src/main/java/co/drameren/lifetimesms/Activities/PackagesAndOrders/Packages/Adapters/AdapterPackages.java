/*
 * Lists packages as cards in a RecyclerView, showing the title, price, credit, per-SMS rate and
 * duration of each. The user's admin flag, read from stored login data in the constructor, decides
 * which action each card shows. Admins get an edit button whose taps go to the host through
 * ItemClickListeners; other users get an add-to-cart button. Adding to the cart serializes the
 * whole package to JSON and saves it through DatabaseHandler under the package id. A progress
 * dialog shows for one second, followed by a confirmation toast.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Adapters;

import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models.Package;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.DatabaseHandler.DatabaseHandler;
import co.drameren.lifetimesms.Models.DBPackagesModel;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AdapterPackages extends RecyclerView.Adapter<AdapterPackages.ViewHolder> {

    private ArrayList<Package> list;
    private AppCompatActivity mContext;
    private long mLastClickTime = 0;
    private ProgressDialog pd;
    private LoginResponse loginResponse;
    private int isShowing;
    private DatabaseHandler databaseHandler;
    private TinyDB tinyDB;
    private ItemClickListeners itemClickListeners;

    /**
     * The list must be non-null because its size is logged. The stored login data must also hold a
     * user, because every bind reads its admin flag.
     */
    public AdapterPackages(ArrayList<Package> list, AppCompatActivity mContext, int isShowing, ItemClickListeners itemClickListeners) {
        this.list = list;
        this.mContext = mContext;
        this.isShowing = isShowing;
        tinyDB = new TinyDB(mContext);
        this.itemClickListeners = itemClickListeners;
        databaseHandler = new DatabaseHandler(mContext);
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        Log.e("ListSize", list.size() + "");

    }

    @Override
    public AdapterPackages.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_packages, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * This swaps the data and the isShowing value without redrawing; the caller must notify the
     * adapter afterwards.
     */
    public void setItems(ArrayList<Package> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(AdapterPackages.ViewHolder holder, final int position) {

        Package packages = list.get(position);
        // Each getter value is converted with toString, so a null title, price, credit or rate
        // throws while binding.
        holder.tvTitle.setText(packages.getTitle().toString());
        holder.tvPrice.setText(packages.getPrice().toString());
        holder.tvCredit.setText(packages.getCredit().toString());
        holder.tvRatePerSMS.setText(packages.getRate().toString());
        // A value of 1 shows Unlimited. Otherwise the count and unit are joined with a space, so 3
        // and Months give 3 Months; both must be non-null.
        if (packages.getUnlimited() == 1) {
            holder.tvDuration.setText("Unlimited");
        } else {
            holder.tvDuration.setText(packages.getNoOfDuration().toString() + " " + packages.getDuration().toString());
        }
        // Admins edit packages, other users add them to the cart
        if (loginResponse.getUser().getIsAdmin() == 1) {
            // Each branch sets both cards, so a recycled holder never keeps visibility left from
            // an earlier bind.
            holder.cvEdit.setVisibility(View.VISIBLE);
            holder.cvAddToCart.setVisibility(View.GONE);
        } else {
            holder.cvEdit.setVisibility(View.GONE);
            holder.cvAddToCart.setVisibility(View.VISIBLE);
        }

        // The no-op listener gives the ViewHolder's row click and long-press handlers a non-null
        // listener to call.
        holder.setClickListener((view, position1, isLongClick) -> {
        });
        holder.tvUpdate.setOnClickListener(v -> {
            // Reports the position captured at bind time; the host maps it back into its own list.
            itemClickListeners.onEditClick(position);
        });
        holder.cvAddToCart.setOnClickListener(v -> {
            // Captures this row's package object, so the saved entry matches what the card showed
            // when it was bound.
            addPackageInToDB(packages);
        });

    }

    public void addPackageInToDB(Package packages) {
        // The dialog is kept in pd so the delayed task can dismiss it.
        pd = BaseActivity.createProgressDialog(mContext, "Updating cart...");
        pd.show();
        // A Handler built with no looper uses the current thread's looper. Called from a click on
        // the main thread, the save runs on the main thread one second later. runOnUiThread then
        // runs the dismiss and the toast right away, since it is already on that thread.
        new Handler().postDelayed(() -> {
            DBPackagesModel dBPackagesModel = new DBPackagesModel();
            dBPackagesModel.setId(packages.getId());
            // The whole package is stored as Gson JSON next to its id, so the database keeps the
            // full object and not just the id.
            dBPackagesModel.setJson(new Gson().toJson(packages));
            databaseHandler.addPackage(dBPackagesModel);
            mContext.runOnUiThread(() -> {
                pd.dismiss();
                Toast.makeText(mContext, "Successfully added to cart.", Toast.LENGTH_SHORT).show();
            });

        }, 1000);
    }

    /**
     * Returns false for null or empty input; otherwise true only for a full match of the platform
     * email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public interface ItemClickListeners {
        void onEditClick(int position);
    }

    /**
     * Each view is looked up once per holder, so binding only sets text, visibility and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private View vApproved;
        private CustomTextView tvTitle, tvPrice, tvCredit, tvRatePerSMS, tvDuration, tvUpdate;
        private CardView cvEdit, cvAddToCart;
        public ItemClickListener clickListener;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            itemLayoutView.setTag(itemLayoutView);
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
            vApproved = itemLayoutView.findViewById(R.id.vApproved);
            tvTitle = itemLayoutView.findViewById(R.id.tvTitle);
            tvPrice = itemLayoutView.findViewById(R.id.tvPrice);
            tvCredit = itemLayoutView.findViewById(R.id.tvCredit);
            tvRatePerSMS = itemLayoutView.findViewById(R.id.tvRatePerSMS);
            tvDuration = itemLayoutView.findViewById(R.id.tvDuration);
            tvUpdate = itemLayoutView.findViewById(R.id.tvUpdate);
            cvEdit = itemLayoutView.findViewById(R.id.cvEdit);
            cvAddToCart = itemLayoutView.findViewById(R.id.cvAddToCart);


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
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

}
