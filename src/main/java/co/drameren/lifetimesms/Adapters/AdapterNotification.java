/*
 * Shows notifications in a RecyclerView, one item_notification row per Notification, and opens an
 * app screen when a row is tapped. Each item's data field holds a JSON string. onBindViewHolder
 * decodes it with Gson into NotificationsData, which supplies the title, the message text and a
 * colour name; the time comes straight from the item. A tap on the row's rl layout passes the
 * item's openActivity value to openScreen, which maps a fixed set of names to activities. setItems
 * swaps the list without notifying the RecyclerView, so the caller must call a notify method
 * afterwards for the rows to refresh.
 */
package co.drameren.lifetimesms.Adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.Cart;
import co.drameren.lifetimesms.Activities.DownloadSection.DowanloadsListing;
import co.drameren.lifetimesms.Activities.Extras.SpecialNumbersListing;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.GroupManagement;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.MaskManagement;
import co.drameren.lifetimesms.Activities.Management.TemplateManagement.TemplateListing;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.VoiceListing;
import co.drameren.lifetimesms.Activities.Notifications.Models.Notification;
import co.drameren.lifetimesms.Activities.Notifications.Models.NotificationsData;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.OrdersListing;
import co.drameren.lifetimesms.Activities.Reports.SMSLogs;
import co.drameren.lifetimesms.Activities.Security.BadWords.BadWordsListing;
import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.BlackListNumbersListing;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.ViewHolder> {

    /**
     * Rows are read from this list by index on every bind and every tap. The list is held by
     * reference, so changes the caller makes to it show up on the next bind.
     */
    ArrayList<Notification> list;
    AppCompatActivity mContext;
    int isShowing;
    TinyDB tinyDB;
    LoginResponse loginResponse;
    private long mLastClickTime = 0;
    ProgressDialog pd;

    public AdapterNotification(ArrayList<Notification> list, AppCompatActivity mContext, int isShowing) {
        this.list = list;
        this.mContext = mContext;
        this.isShowing = isShowing;
        tinyDB = new TinyDB(mContext);
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        // Logging list.size() means the constructor needs a non-null list and throws on null,
        // while getItemCount would accept a null list later.
        Log.e("ListSize", list.size() + "");
    }

    @Override
    public AdapterNotification.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the root layout params of item_notification are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new AdapterNotification.ViewHolder(v);
    }

    /**
     * Only the references are replaced and no notify call is made here, so the caller must call
     * notifyDataSetChanged or a narrower notify method for visible rows to show the new list.
     */
    public void setItems(ArrayList<Notification> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(final AdapterNotification.ViewHolder holder, final int position) {
        try {//to bind the data from model to view
            // Nothing is cached, so each rebind after scrolling parses the JSON again. A null or
            // missing getMessage() throws inside the try and is handled by the catch below.
            NotificationsData notificationsData=new Gson().fromJson(list.get(position).getData(),NotificationsData.class);
            // Colour names match case-insensitively, and "danger" and "warning" share the same
            // red. An unknown name gets the same colour as "default".
            if(notificationsData.getMessage().getColor().equalsIgnoreCase("danger")){
                holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
            } else if(notificationsData.getMessage().getColor().equalsIgnoreCase("success")){
                holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
            } else if(notificationsData.getMessage().getColor().equalsIgnoreCase("primary")){
                holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            } else if(notificationsData.getMessage().getColor().equalsIgnoreCase("info")){
                holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryLightPix));
            } else if(notificationsData.getMessage().getColor().equalsIgnoreCase("warning")){
                holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
            } else if(notificationsData.getMessage().getColor().equalsIgnoreCase("default")){
                holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorStatusPending));
            } else {
                holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorStatusPending));
            }
            holder.tvTitle.setText(notificationsData.getMessage().getTitle());
            holder.tvMsg.setText(notificationsData.getMessage().getMessage());
            // createdAt is shown as the raw string, with no date formatting.
            holder.tvTime.setText(list.get(position).getCreatedAt());
        } catch (Exception e) {
            // A malformed data string, or a missing message or colour, ends up here. The title, text
            // and time are then cleared, so a recycled row does not keep the previous item's content.
            e.printStackTrace();
            holder.tvTitle.setText("");
            holder.tvMsg.setText("");
            holder.tvTime.setText("");
        }
        // This line is outside the try, so the tap handler is attached even when parsing failed.
        // The item is looked up again when the tap happens, using the position captured at bind
        // time.
        holder.rl.setOnClickListener(view -> openScreen(list.get(position).openActivity));

        // Each bind gives the holder an empty listener. Clicks and long clicks that reach the
        // row's root view therefore do nothing, and the listener is never null by the time they
        // can arrive. Opening a screen is left to the rl listener above.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
            }
        });

    }

    /**
     * Names must match exactly and case-sensitively, unlike the colour names. An unknown or null
     * value opens nothing. Every screen is started without extras.
     */
    private void openScreen(String openActivity) {
        if(openActivity==null){
            return;
        }
        // For example, "OPEN_SMS_LOGS_SCREEN" reaches the SMSLogs branch. "open_sms_logs_screen"
        // matches no branch and falls through without starting anything.
        if(openActivity.equals("OPEN_SPECIAL_NUMBERS_SCREEN")){
            // Each branch starts the activity from mContext, the activity that owns this adapter,
            // so the new screen opens on top of it.
            Intent i=new Intent(mContext, SpecialNumbersListing.class);
            mContext.startActivity(i);
        }else if(openActivity.equals("OPEN_ACCOUNTS_SCREEN")){
            Intent i=new Intent(mContext, AccountsListing.class);
            mContext.startActivity(i);
        } else if(openActivity.equals("OPEN_GROUP_MANAGEMENT_SCREEN")){
            Intent i=new Intent(mContext, GroupManagement.class);
            mContext.startActivity(i);
        } else if(openActivity.equals("OPEN_DOWNLOADS_LISTING_SCREEN")){
            Intent i=new Intent(mContext, DowanloadsListing.class);
            mContext.startActivity(i);
        } else if(openActivity.equals("OPEN_BAD_WORDS_SCREEN")){
            Intent i=new Intent(mContext, BadWordsListing.class);
            mContext.startActivity(i);
        } else if(openActivity.equals("OPEN_BLACK_LIST_NUMBERS_SCREEN")){
            Intent i=new Intent(mContext, BlackListNumbersListing.class);
            mContext.startActivity(i);
        }else if(openActivity.equals("OPEN_TEMPLATES_LISTING_SCREEN")){
            Intent i=new Intent(mContext, TemplateListing.class);
            mContext.startActivity(i);
        }else if(openActivity.equals("OPEN_PURCHASE_CREDIT_SCREEN")){
            Intent i=new Intent(mContext, Cart.class);
            mContext.startActivity(i);
        }else if(openActivity.equals("OPEN_ORDERS_LISTING_SCREEN")){
            Intent i=new Intent(mContext, OrdersListing.class);
            mContext.startActivity(i);
        }else if(openActivity.equals("OPEN_MASK_MANAGEMENT_SCREEN")){
            Intent i=new Intent(mContext, MaskManagement.class);
            mContext.startActivity(i);
        } else if(openActivity.equals("OPEN_SMS_LOGS_SCREEN")){
            Intent i=new Intent(mContext, SMSLogs.class);
            mContext.startActivity(i);
        } else if(openActivity.equals("OPEN_VOICE_MANAGEMENT_SCREEN")){
            Intent i=new Intent(mContext, VoiceListing.class);
            mContext.startActivity(i);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields 0, so RecyclerView draws no rows instead of failing.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Looks up the row's views once per inflated row so binds can reuse them. Clicks on the root
     * view are forwarded to clickListener with the holder's position and a flag that is true for
     * long clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CustomTextView tvTitle;
        CustomTextView tvTime;
        CustomTextView tvMsg;
        RelativeLayout rl;
        View vApproved;
        public ItemClickListener clickListener;

        public ViewHolder(View view) {
            super(view);
            view.setTag(view);
            // The root forwards clicks to onClick and onLongClick below, which call whatever
            // clickListener onBindViewHolder last set.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            rl = (RelativeLayout) view.findViewById(R.id.rl);
            vApproved = (View) view.findViewById(R.id.vApproved);
            tvTitle = (CustomTextView) view.findViewById(R.id.tvTitle);
            tvTime = (CustomTextView) view.findViewById(R.id.tvTime);
            tvMsg = (CustomTextView) view.findViewById(R.id.tvMsg);

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            // The same listener serves both gestures; the third argument tells a long click apart
            // from a normal one.
            clickListener.onClick(view, getPosition(), true);
            // Returning true marks the long click as handled, so Android does not also deliver a
            // normal click after it.
            return true;
        }
    }
}
