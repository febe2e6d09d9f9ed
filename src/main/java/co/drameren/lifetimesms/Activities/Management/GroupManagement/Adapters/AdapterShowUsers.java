/*
 * Shows a checklist of users in a dialog, where each user can be selected and given an access
 * level from "0" to "3", and produces the JSON that assigns those users to a group. Each row's
 * UsersAccessLevel item keeps its own selected flag and access level. The temp list collects the
 * selected items, and every change is written through BaseActivity to the selected-accounts record
 * held in TinyDB. Each bind also installs listeners on three shared views passed in by the dialog:
 * the select-all checkbox, the counter text and the OK button. Pressing OK turns temp into a JSON
 * array, hands it to EditGroupDialog and closes the dialog.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments.EditGroupDialog;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.UsersAccessLevel;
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

public class AdapterShowUsers extends RecyclerView.Adapter<AdapterShowUsers.ViewHolder> {

    ArrayList<UsersAccessLevel> list;
    Context mContext;
    private long mLastClickTime = 0;
    TinyDB tinyDB;
    Boolean longPressed = false;
    /**
     * Holds the selected items and drives the "Selected N of M" counter and the OK payload; it is
     * filled from the whole list in the constructor, so every user starts out counted.
     */
    ArrayList<UsersAccessLevel> temp = new ArrayList<>();
    CheckBox cbSelectAll;
    /**
     * Total shown as M in the "Selected N of M users" text.
     */
    int isShowing;
    DialogFragment ContactsDialog;
    CustomTextView tvSelected;
    CustomButton btnOk;

    public AdapterShowUsers(ArrayList<UsersAccessLevel> list, Context mContext, CustomButton btnOk, CheckBox cbSelectAll, CustomTextView tvSelected, int isShowing,
                            DialogFragment ContactsDialog) {
        this.list = list;
        this.mContext = mContext;
        this.btnOk = btnOk;
        this.tvSelected = tvSelected;
        this.cbSelectAll = cbSelectAll;
        this.isShowing = isShowing;
        this.ContactsDialog = ContactsDialog;
        tinyDB = new TinyDB(mContext);
        temp = new ArrayList<>();
        // Copying the list here means the counter starts at the full list size, even before any
        // item's selected flag is set.
        temp.addAll(list);
        Log.e("ListSize", "" + list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_users, parent, false);
        return new ViewHolder(view);
    }

    public void setItems(ArrayList<UsersAccessLevel> list, int showing) {
        this.list = list;
        this.isShowing = showing;
        // Refreshes the counter with the new total, but temp still reflects the earlier selection,
        // and the RecyclerView is not notified.
        tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tvName.setText(list.get(position).getName());
        holder.tvNumber.setText(list.get(position).getPhone());
        // Reads the first character of the name as the avatar initial, so every name must be
        // non-empty.
        holder.iv.setText("" + list.get(position).getName().charAt(0));
        Random random = new Random();
        // A fresh random opaque colour is chosen on every bind, so an avatar changes colour
        // whenever its row is rebound, for example after notifyItemChanged.
        int color = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        holder.iv.setAvatarBackgroundColor(color);

        // Each bind replaces this listener on the one shared checkbox, but the handler walks the
        // whole list, so it does the same work whichever row installed it.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clearing first keeps temp free of duplicates when everything is selected, and
                // makes the unchecked branch end with a count of zero.
                temp.clear();
                Account account = new Account();
                if (b) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelected(true);
                        temp.add(list.get(i));

                        account.setId(list.get(i).getId());
                        account.setName(list.get(i).getName());
                        account.setPhone(list.get(i).getPhone());
                        account.setAccessLevel(list.get(i).getAccess());
                        account.setSelected(true);
                        // Writes each user to the TinyDB record as selected, with its current
                        // access level.
                        BaseActivity.updateSelectedAccountsListInDB(tinyDB, account);
                    }
                    notifyDataSetChanged();

                } else {

                    for (int i = 0; i < list.size(); i++) {
                        temp.remove(list.get(i));
                        list.get(i).setSelected(false);

                        account.setId(list.get(i).getId());
                        account.setName(list.get(i).getName());
                        account.setPhone(list.get(i).getPhone());
                        account.setAccessLevel(list.get(i).getAccess());
                        account.setSelected(false);
                        BaseActivity.updateSelectedAccountsListInDB(tinyDB, account);

                    }
                    // Redraws all rows so every avatar state matches the new selected flags.
                    notifyDataSetChanged();
                }
                tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
            }
        });

        // Clearing the listener before setChecked keeps this recycled row's previous listener from
        // firing and overwriting the access level of whatever item it last showed.
        holder.rgAccessLevel.setOnCheckedChangeListener(null);
        // The stored access codes map to the radio buttons as "0" none, "1" read, "2" write and
        // "3" protected; any other value leaves the group's current check in place.
        if (list.get(position).getAccess().equals("0")){
            holder.rbNone.setChecked(true);
        }
        if (list.get(position).getAccess().equals("1")){
            holder.rbRead.setChecked(true);
        }
        if (list.get(position).getAccess().equals("2")){
            holder.rbWrite.setChecked(true);
        }
        if (list.get(position).getAccess().equals("3")){
            holder.rbProtected.setChecked(true);
        }


        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Account account = new Account();
                // Tapping the avatar toggles selection: temp, the item's flag and the TinyDB
                // record are updated together, then only this row is redrawn.
                if (list.get(position).isSelected()) {
                    temp.remove(list.get(position));
                    list.get(position).setSelected(false);

                    account.setId(list.get(position).getId());
                    account.setName(list.get(position).getName());
                    account.setPhone(list.get(position).getPhone());
                    account.setAccessLevel(list.get(position).getAccess());
                    account.setSelected(false);
                    // Deselecting removes the single account from the record instead of rewriting
                    // it with selected set to false.
                    BaseActivity.removeOneSelectedAccountFromDB(tinyDB, account);
                    notifyItemChanged(position);
                } else {
                    list.get(position).setSelected(true);
                    temp.add(list.get(position));

                    account.setId(list.get(position).getId());
                    account.setName(list.get(position).getName());
                    account.setPhone(list.get(position).getPhone());
                    account.setAccessLevel(list.get(position).getAccess());
                    account.setSelected(true);
                    BaseActivity.updateSelectedAccountsListInDB(tinyDB, account);
                    notifyItemChanged(position);
                }
                tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");


            }
        });

        // state 2 marks a selected avatar, state 1 an unselected one
        if (list.get(position).isSelected()) {
            holder.iv.setState(2);
        } else {
            holder.iv.setState(1);
        }

        // A tap anywhere on the row does the same toggle as the avatar, using the position
        // reported by the holder rather than the bound one.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                Account account = new Account();
                if (list.get(position).isSelected()) {
                    temp.remove(list.get(position));
                    list.get(position).setSelected(false);

                    account.setId(list.get(position).getId());
                    account.setName(list.get(position).getName());
                    account.setPhone(list.get(position).getPhone());
                    account.setAccessLevel(list.get(position).getAccess());
                    account.setSelected(false);
                    BaseActivity.removeOneSelectedAccountFromDB(tinyDB, account);
                    notifyItemChanged(position);
                } else {
                    list.get(position).setSelected(true);
                    temp.add(list.get(position));

                    account.setId(list.get(position).getId());
                    account.setName(list.get(position).getName());
                    account.setPhone(list.get(position).getPhone());
                    account.setAccessLevel(list.get(position).getAccess());
                    account.setSelected(true);
                    BaseActivity.updateSelectedAccountsListInDB(tinyDB, account);
                    notifyItemChanged(position);
                }

                tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
            }
        });

        // Attached only after the radio button for the stored code is checked, so that
        // programmatic check does not run this handler.
        holder.rgAccessLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == holder.rbNone.getId()) {
                    list.get(position).setAccess("0");
                    // Matching entries in temp are found by id and updated too, so the OK payload
                    // carries the new level; for example, choosing Write sets "2" on both the row
                    // item and its temp entry.
                    for (int k = 0; k < temp.size(); k++) {
                        if (temp.get(k).getId() == list.get(position).getId()) {
                            temp.get(k).setAccess("0");
                        }
                    }
                } else {
                    if (i == holder.rbRead.getId()) {
                        list.get(position).setAccess("1");
                        for (int k = 0; k < temp.size(); k++) {
                            if (temp.get(k).getId() == list.get(position).getId()) {
                                temp.get(k).setAccess("1");
                            }
                        }
                    } else {
                        if (i == holder.rbWrite.getId()) {
                            list.get(position).setAccess("2");
                            for (int k = 0; k < temp.size(); k++) {
                                if (temp.get(k).getId() == list.get(position).getId()) {
                                    temp.get(k).setAccess("2");
                                }
                            }
                        } else {
                            if (i == holder.rbProtected.getId()) {
                                list.get(position).setAccess("3");
                                for (int k = 0; k < temp.size(); k++) {
                                    if (temp.get(k).getId() == list.get(position).getId()) {
                                        temp.get(k).setAccess("3");
                                    }
                                }
                            }
                        }
                    }
                }

                // Only selected users are persisted again with the new level, while unselected
                // users keep the change in memory alone.
                if (list.get(position).isSelected()) {
                    Account account = new Account();
                    account.setId(list.get(position).getId());
                    account.setName(list.get(position).getName());
                    account.setPhone(list.get(position).getPhone());
                    account.setAccessLevel(list.get(position).getAccess());
                    account.setSelected(true);
                    BaseActivity.updateSelectedAccountsListInDB(tinyDB, account);
                    notifyItemChanged(position);
                    BaseActivity.updateSelectedAccountsListInDB(tinyDB, account);
                }


            }
        });

        // The OK handler is reinstalled on every bind, but it reads only adapter-wide state, so
        // the last installed copy behaves the same as any other.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty selection keeps the dialog open and shows a toast.
                if (temp.size() < 1) {
                    Toast.makeText(mContext, "Please Select at least one user.", Toast.LENGTH_SHORT).show();
                } else {

                    Log.e("listSize", "" + temp.size());
                    JSONArray jsonArray = new JSONArray();
                    // Builds one object per selected user with both values as strings; for
                    // example, two users with ids 5 and 9 and levels "2" and "1" give
                    // [{"access_level":"2","user_id":"5"},{"access_level":"1","user_id":"9"}].
                    for (int k = 0; k < temp.size(); k++) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("access_level", "" + temp.get(k).getAccess());
                            object.put("user_id", "" + temp.get(k).getId());
                            jsonArray.put(object);
                        } catch (Exception e) {
                            // If building one entry fails, that user is left out of the array and
                            // the loop goes on.
                            e.printStackTrace();
                        }
                    }

                    Log.e("SeletedUsersData", jsonArray.toString());
                    EditGroupDialog.shared_data = "";
                    // The result is handed over through EditGroupDialog's static fields, so the
                    // edit dialog reads the payload from there once this dialog is dismissed.
                    EditGroupDialog.shared_data = jsonArray.toString();
                    EditGroupDialog.tvAsignUsers.setText(temp.size() + " users selected");
                    ContactsDialog.dismiss();

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports zero rows while the list is null.
        return list != null ? list.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        CustomTextView tvName, tvNumber;
        AvatarImageView iv;
        AppCompatCheckBox cb;
        RadioGroup rgAccessLevel;
        RadioButton rbNone, rbRead, rbWrite, rbProtected;

        public ItemClickListener clickListener;

        public ViewHolder(View view) {
            super(view);
            // The row view forwards its own taps and long presses to clickListener, which
            // onBindViewHolder sets before the row can be tapped.
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            tvName = (CustomTextView) view.findViewById(R.id.tvName);
            tvNumber = (CustomTextView) view.findViewById(R.id.tvNumber);
            iv = (AvatarImageView) view.findViewById(R.id.iv);
            cb = (AppCompatCheckBox) view.findViewById(R.id.cb);

            rbNone = (RadioButton) view.findViewById(R.id.rbNone);
            rbRead = (RadioButton) view.findViewById(R.id.rbRead);
            rbWrite = (RadioButton) view.findViewById(R.id.rbWrite);
            rbProtected = (RadioButton) view.findViewById(R.id.rbProtected);
            rgAccessLevel = (RadioGroup) view.findViewById(R.id.rgAccessLevel);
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
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so the same touch does not also trigger
            // onClick and toggle the row a second time.
            return true;
        }
    }
}
