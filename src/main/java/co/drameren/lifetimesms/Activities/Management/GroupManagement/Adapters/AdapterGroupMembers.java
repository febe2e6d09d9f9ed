/*
 * Displays group members as list rows showing each member's name and phone, and reports taps on a
 * row's update view to the host through ClickListeners.onEditClicked. The host passes in the
 * member list, a display flag and the listener. The constructor also reads the stored "LoginData"
 * JSON into a LoginResponse. Rows are inflated from item_template. Each ViewHolder routes its own
 * taps and long presses to an ItemClickListener that onBindViewHolder installs.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.Adapters;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.Member;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AdapterGroupMembers extends RecyclerView.Adapter<AdapterGroupMembers.ViewHolder> {

    ArrayList<Member> list;
    ClickListeners clickListeners;
    AppCompatActivity mContext;
    private long mLastClickTime = 0;
    TinyDB tinyDB;
    int isShowing;
    LoginResponse loginResponse;
    ProgressDialog pd;

    public AdapterGroupMembers(ArrayList<Member> list, AppCompatActivity mContext, int isShowing, ClickListeners clickListeners) {
        this.list = list;
        this.mContext = mContext;
        this.isShowing = isShowing;
        tinyDB = new TinyDB(mContext);
        this.clickListeners = clickListeners;
        Gson gson = new Gson();
        // Parses the JSON string stored under "LoginData" with Gson; the result is null when
        // nothing has been stored there yet.
        loginResponse = gson.fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        // The list must be non-null here, because size() is read before any null check.
        Log.e("ListSize", "" + list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only swaps the references and does not notify the RecyclerView, so the caller has to trigger
     * a refresh for the new rows to appear; a null list makes getItemCount report zero.
     */
    public void setItems(ArrayList<Member> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Concatenating with "" turns a null name or phone into the text "null" rather than
        // failing.
        holder.tvTitle.setText("" + list.get(position).getName());
        holder.tvMsg.setText("" + list.get(position).getPhone());


        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound, so the member handed to the
                // host is the one shown at bind time.
                clickListeners.onEditClicked(list.get(position), position);
            }
        });

        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
            }
        });

    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }


    public interface ClickListeners {
        void onEditClicked(Member member, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        CustomTextView  tvTitle, tvUpdate, tvMsg;
        View vApproved;

        public ItemClickListener clickListener;

        public ViewHolder(View view) {
            super(view);
            // The row view registers itself for both taps and long presses and forwards each one
            // to clickListener.
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            vApproved = view.findViewById(R.id.vApproved);
            tvTitle = (CustomTextView) view.findViewById(R.id.tvTitle);
            tvUpdate = (CustomTextView) view.findViewById(R.id.tvUpdate);
            tvMsg = (CustomTextView) view.findViewById(R.id.tvMsg);

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // clickListener is set in onBindViewHolder, which runs before the row can be tapped,
            // so it is present by the time the row is clicked.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so a normal click is not also delivered for
            // the same touch.
            return true;
        }
    }
}
