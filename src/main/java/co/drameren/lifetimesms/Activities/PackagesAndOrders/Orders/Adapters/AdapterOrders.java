/*
 * Binds each Order to an item_orders row. The signed-in user's admin flag is read once, from the
 * stored login data, when the adapter is built. The host swaps the data with setItems and then
 * refreshes the rows. An edit tap reports the bound row position through ItemClickListeners, and
 * the host finds the order in its own list.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Models.Order;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.OrdersListing;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Order rows: who ordered, the amount and the payment fields. Admins get an edit action that is
 * handed to ItemClickListeners; the row is a swipe row whose hidden panel is the delete icon.
 */
public class AdapterOrders extends RecyclerView.Adapter<AdapterOrders.ViewHolder> {

    private ArrayList<Order> list;
    private LoginResponse loginResponse;
    private int isShowing;
    private ItemClickListeners itemClickListeners;

    public AdapterOrders(ArrayList<Order> list, OrdersListing mContext, int isShowing, ItemClickListeners itemClickListeners) {
        this.list = list;
        this.isShowing = isShowing;
        this.itemClickListeners = itemClickListeners;
        // The login data is parsed only here, so a later change to the stored login is seen only
        // by a new adapter.
        loginResponse = new Gson().fromJson(new TinyDB(mContext).getString("LoginData"), LoginResponse.class);
    }

    @Override
    public AdapterOrders.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_orders, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list and mode without any notify call; the caller refreshes the rows
     * afterwards.
     */
    public void setItems(ArrayList<Order> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(AdapterOrders.ViewHolder holder, final int position) {
        // Each label is joined to its value by string concatenation, so a null field shows as the
        // word null, e.g. "Paid amount: null".
        Order order = list.get(position);
        holder.tvUser.setText("User: " + order.getUsername());
        holder.tvAmount.setText("Amount: " + order.getAmount());
        holder.tvPaidAmount.setText("Paid amount: " + order.getPaidAmount());
        holder.tvPaymentMethod.setText("Payment method: " + order.getPaymentMethod());
        holder.tvStatus.setText("Status: " + order.getStatus());
        // Only a paid flag of exactly 1 counts as paid.
        holder.tvPaid.setText("Paid: " + (Integer.valueOf(1).equals(order.getPaid()) ? "Yes" : "No"));

        // Only admins edit orders.
        if (loginResponse.getUser().getIsAdmin() == 1) {
            // Both branches set the visibility, so the edit action never depends on what the
            // layout or a reused holder had before.
            holder.tvUpdate.setVisibility(View.VISIBLE);
        } else {
            holder.tvUpdate.setVisibility(View.GONE);
        }

        // The listener is set again on every bind and passes the position this row was bound at;
        // the host maps it to an order in its own list.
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
     * Looks up the row's views once per holder, so binding only sets text and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView tvUser, tvAmount, tvPaidAmount, tvPaymentMethod, tvStatus, tvPaid, tvUpdate;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvUser = itemLayoutView.findViewById(R.id.tvUser);
            tvAmount = itemLayoutView.findViewById(R.id.tvAmount);
            tvPaidAmount = itemLayoutView.findViewById(R.id.tvPaidAmount);
            tvPaymentMethod = itemLayoutView.findViewById(R.id.tvPaymentMethod);
            tvStatus = itemLayoutView.findViewById(R.id.tvStatus);
            tvPaid = itemLayoutView.findViewById(R.id.tvPaid);
            tvUpdate = itemLayoutView.findViewById(R.id.tvUpdate);
        }
    }
}
