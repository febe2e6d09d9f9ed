/*
 * Shows a list of accounts in a dialog where the user picks accounts and gives each an access
 * level, then hands the picks back to EditGroupDialog. The displayed accounts live in list, and
 * the picks live in temp, which starts as a copy of the already selected accounts. Each selection
 * change updates the Account's selected flag, temp, TinyDB storage through BaseActivity helpers,
 * and the "Selected X of Y users" label together. Listeners for the shared select-all checkbox and
 * OK button are attached again on every bind. The OK button turns temp into a JSON array for
 * EditGroupDialog and dismisses the dialog.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.Adapters;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments.EditGroupDialog;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.Account;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.github.abdularis.civ.AvatarImageView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterUsersForEditGroup extends RecyclerView.Adapter<AdapterUsersForEditGroup.ViewHolder> {
    AppCompatActivity mContext;
    /**
     * Accounts currently displayed; it can be swapped out through setItems.
     */
    private ArrayList<Account> list;
    /**
     * Accounts picked so far; the OK button serializes it, and its size is the first number in the
     * label.
     */
    private ArrayList<Account> temp = new ArrayList<>();

    private CustomButton btnOk;
    private CheckBox cbSelectAll;
    private CustomTextView tvSelected;
    private ImageView ivBack;
    private DialogFragment ContactsDialog;
    private TinyDB tinyDB;
    /**
     * Total used as the "of Y" count in the label.
     */
    private int isShowing;
    RelativeLayout rlProgress;
    private long mLastClickTime = 0;
    Boolean longPressed = false;

    /**
     * temp is a new list, so adding to or removing from it leaves listSelectedContacts unchanged,
     * but both hold the same Account objects, so selected and access-level changes are seen
     * through either list.
     */
    public AdapterUsersForEditGroup(ArrayList<Account> list, ArrayList<Account> listSelectedContacts, AppCompatActivity context, CustomButton btnOk, CheckBox cbSelectAll,
                                    CustomTextView tvSelected, int isShowing, DialogFragment ContactsDialog, ImageView ivBack ,RelativeLayout rlProgress) {
        this.list = list;
        this.mContext = context;
        this.btnOk = btnOk;
        this.tvSelected = tvSelected;
        this.cbSelectAll = cbSelectAll;
        this.isShowing = isShowing;
        this.ContactsDialog = ContactsDialog;
        this.tinyDB = new TinyDB(context);
        this.rlProgress= rlProgress;
        this.ivBack = ivBack;
        temp = new ArrayList<>();
        temp.addAll(listSelectedContacts);
        Log.e("ListSize", list.size() + "");
    }

    @Override
    public AdapterUsersForEditGroup.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_users, parent, false);
        return new AdapterUsersForEditGroup.ViewHolder(view);
    }

    /**
     * Replaces the data and total and refreshes the label, but does not notify the RecyclerView;
     * the caller has to trigger a redraw.
     */
    public void setItems(ArrayList<Account> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
        // With 3 accounts in temp and isShowing 10, the label reads "Selected 3 of 10 users".
        tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
    }

    @Override
    public void onBindViewHolder(AdapterUsersForEditGroup.ViewHolder holder, final int position) {
        holder.tvName.setText(list.get(position).getName());
        holder.tvNumber.setText(list.get(position).getPhone());

        // The avatar letter is the first character of the name, so an empty name throws here.
        holder.iv.setText(list.get(position).getName().charAt(0) + "");
        // A new random colour is picked on every bind, so the same account can get a different
        // avatar colour each time it scrolls back into view.
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        holder.iv.setAvatarBackgroundColor(color);

        // Re-registered on every bind, and each bind replaces the previous listener. Only the
        // accounts in list are added to or removed from temp, so selections outside list are kept.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The progress overlay covers the list while every row is changed, then is hidden 200
            // ms later by the delayed runnable.
            rlProgress.setVisibility(View.VISIBLE);
            if (isChecked) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(true);
                    BaseActivity.removeById(temp, list.get(i));
                    temp.add(list.get(i));
                    BaseActivity.updateSelectedAccountsListInDB(tinyDB, list.get(i));
                }
                notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rlProgress.setVisibility(View.GONE);
                            }
                        });

                    }
                }, 200);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(false);
                    BaseActivity.removeById(temp, list.get(i));
                    BaseActivity.removeOneSelectedAccountFromDB(tinyDB, list.get(i));
                }
                notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rlProgress.setVisibility(View.GONE);
                            }
                        });

                    }
                }, 200);
            }
            // Runs after either branch, so the count reflects the accounts just added to or
            // removed from temp.
            tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
        });

        // Drop the listener of a recycled holder so it does not fire for its previous position
        holder.rgAccessLevel.setOnCheckedChangeListener(null);
        // Codes "0" to "3" map to the four radio buttons; any other value checks none here, so a
        // recycled row keeps the button it showed before.
        if (list.get(position).getAccessLevel().equals("0")) holder.rbNone.setChecked(true);
        if (list.get(position).getAccessLevel().equals("1")) holder.rbRead.setChecked(true);
        if (list.get(position).getAccessLevel().equals("2")) holder.rbWrite.setChecked(true);
        if (list.get(position).getAccessLevel().equals("3")) holder.rbProtected.setChecked(true);

        // Tapping the avatar toggles selection just like tapping the row, but it uses the position
        // captured at bind time.
        holder.iv.setOnClickListener(v -> {
            if (list.get(position).isSelected()) {
                list.get(position).setSelected(false);
                temp.remove(list.get(position));
                BaseActivity.removeOneSelectedAccountFromDB(tinyDB, list.get(position));
                notifyItemChanged(position);
            } else {
                list.get(position).setSelected(true);
                temp.add(list.get(position));
                BaseActivity.updateSelectedAccountsListInDB(tinyDB, list.get(position));
                notifyItemChanged(position);
            }
            tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
        });
        // Selected accounts get avatar state 2 and others state 1, so the avatar shows the
        // selection after each notifyItemChanged.
        if (list.get(position).isSelected()) {
            holder.iv.setState(2);
        } else {
            holder.iv.setState(1);
        }

        // Row clicks and long clicks both come here with the holder's position at click time, and
        // toggle the account in list, temp and TinyDB.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int pos, boolean isLongClick) {
                if (list.get(pos).isSelected()) {
                    list.get(pos).setSelected(false);
                    temp.remove(list.get(pos));
                    BaseActivity.removeOneSelectedAccountFromDB(tinyDB, list.get(pos));
                    notifyItemChanged(pos);
                } else {
                    list.get(pos).setSelected(true);
                    temp.add(list.get(pos));
                    BaseActivity.updateSelectedAccountsListInDB(tinyDB, list.get(pos));
                    notifyItemChanged(pos);
                }
                tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
            }
        });

        // Attached only after the radio button is set from the model, so the programmatic check
        // above does not write back. Each level is written to the displayed account and to every
        // temp entry with the same id, because temp can hold a separate Account object for that id
        // from the initial selection.
        holder.rgAccessLevel.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == holder.rbNone.getId()) {
                list.get(position).setAccessLevel("0");
                for (int j = 0; j < temp.size(); j++) {
                    if (temp.get(j).getId().equals(list.get(position).getId())) {
                        temp.get(j).setAccessLevel("0");
                    }
                }
            } else if (i == holder.rbRead.getId()) {
                list.get(position).setAccessLevel("1");
                for (int j = 0; j < temp.size(); j++) {
                    if (temp.get(j).getId().equals(list.get(position).getId())) {
                        temp.get(j).setAccessLevel("1");
                    }
                }
            } else if (i == holder.rbWrite.getId()) {
                list.get(position).setAccessLevel("2");
                for (int j = 0; j < temp.size(); j++) {
                    if (temp.get(j).getId().equals(list.get(position).getId())) {
                        temp.get(j).setAccessLevel("2");
                    }
                }
            } else if (i == holder.rbProtected.getId()) {
                list.get(position).setAccessLevel("3");
                for (int j = 0; j < temp.size(); j++) {
                    if (temp.get(j).getId().equals(list.get(position).getId())) {
                        temp.get(j).setAccessLevel("3");
                    }
                }
            }
            // Only selected accounts are saved again, so the stored entry carries the new level;
            // unselected ones change only in memory.
            if (list.get(position).isSelected())
                BaseActivity.updateSelectedAccountsListInDB(tinyDB, list.get(position));
        });

        // Replaced on every bind, but each version reads the same temp. With nothing selected it
        // shows a toast and leaves the dialog open.
        btnOk.setOnClickListener(v -> {
            if (temp.size() < 1) {
                Toast.makeText(mContext, "Please Select at least one user.", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("listSize", temp.size() + "");
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < temp.size(); i++) {
                    try {
                        JSONObject groupObject = new JSONObject();
                        // Both values are stored as strings, for example
                        // {"access_level":"2","user_id":"15"}.
                        groupObject.put("access_level", "" + temp.get(i).getAccessLevel());
                        groupObject.put("user_id", "" + temp.get(i).getId());
                        jsonArray.put(groupObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e("SeletedUsersData", jsonArray.toString());
                // Results go back through static fields of EditGroupDialog, so its tvAsignUsers
                // view must already exist when OK is pressed.
                EditGroupDialog.shared_data = "";
                EditGroupDialog.shared_data = jsonArray.toString();
                EditGroupDialog.tvAsignUsers.setText(temp.size() + " users selected");
                ContactsDialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty RecyclerView instead of throwing.
        return list != null ? list.size() : 0;
    }

    /**
     * Acts as the click and long-click listener for its own root view and forwards both to the
     * ItemClickListener supplied on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ItemClickListener clickListener;
        CustomTextView tvName, tvNumber;
        AvatarImageView iv;
        AppCompatCheckBox cb;

        RadioGroup rgAccessLevel;
        RadioButton rbNone, rbRead, rbWrite, rbProtected;

        public ViewHolder(View view) {
            super(view);
            // The root view is stored as its own tag.
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            tvName = view.findViewById(R.id.tvName);
            tvNumber = view.findViewById(R.id.tvNumber);
            iv = view.findViewById(R.id.iv);
            cb = view.findViewById(R.id.cb);

            rbNone = view.findViewById(R.id.rbNone);
            rbRead = view.findViewById(R.id.rbRead);
            rbWrite = view.findViewById(R.id.rbWrite);
            rbProtected = view.findViewById(R.id.rbProtected);
            rgAccessLevel = view.findViewById(R.id.rgAccessLevel);
        }

        /**
         * Must be called before the first click, because onClick and onLongClick call
         * clickListener directly.
         */
        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // If not long clicked, pass last variable as false.
            clickListener.onClick(v, getPosition(), false);
        }

        /**
         * Returning true consumes the long press, so Android does not also deliver a normal click;
         * a long press toggles selection once.
         */
        @Override
        public boolean onLongClick(View v) {
            // If long clicked, passed last variable as true.
            clickListener.onClick(v, getPosition(), true);
            return true;
        }
    }
}
