/*
 * Binds each account to a row with a letter avatar, name, phone and an access-level radio group,
 * and keeps two pieces of shared state in step: each account's selected flag and access level, and
 * the picked list. Row taps and avatar taps toggle one account, while the external select-all box
 * toggles every row. Each toggle refreshes the "Selected X of N users" label. The adapter's own OK
 * handler turns the picked accounts into a JSON array and stores it in whichever package dialog is
 * open. Listeners on the shared views (select-all, OK) are re-set on every bind, but they read
 * only adapter fields, so the last one set behaves the same as any other.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments.CreatePackageDialog;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Fragments.EditPackageDialog;
import co.drameren.lifetimesms.Models.Account;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;

import com.github.abdularis.civ.AvatarImageView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists users for a package, tracks which are picked and at what access level, and hands the
 * result back to CreatePackageDialog or EditPackageDialog when OK is pressed. list holds every
 * row shown; temp holds only the picked accounts, which are the same objects as in list.
 */
public class AdapterUsersForPackages extends RecyclerView.Adapter<AdapterUsersForPackages.ViewHolder> {
    ArrayList<Account> list, temp;
    Context mContext;
    CustomButton btnOk;
    CustomTextView tvSelected;
    Boolean longPressed = false;
    CheckBox cbSelectAll;
    /**
     * Total used as N in the "Selected X of N users" label; it comes from the constructor or
     * setItems and is not derived from list.size().
     */
    int isShowing;
    private long mLastClickTime = 0;
    DialogFragment ContactsDialog;

    public AdapterUsersForPackages(ArrayList<Account> list, Context mContext, CustomButton btnOk, CheckBox cbSelectAll, CustomTextView tvSelected, int isShowing, DialogFragment ContactsDialog) {
        this.temp = new ArrayList<>();
        this.list = list;
        this.mContext = mContext;
        this.btnOk = btnOk;
        this.tvSelected = tvSelected;
        this.cbSelectAll = cbSelectAll;
        this.isShowing = isShowing;
        this.ContactsDialog = ContactsDialog;
        Log.e("ListSize", list.size() + "");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_users_for_packages, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    //method to add data to adapter
    public void setItems(ArrayList<Account> list, int isShowing) {
        // Only swaps the reference and refreshes the label; temp is kept, so picks survive the
        // swap, and nothing here notifies the RecyclerView to redraw. Example: 3 picked with
        // isShowing 10 gives "Selected 3 of 10 users".
        this.list = list;
        this.isShowing = isShowing;
        tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(list.get(position).getName());
        holder.tvNumber.setText(list.get(position).getPhone());
        // The avatar shows the first character of the name; an empty name would throw
        // StringIndexOutOfBoundsException here.
        holder.iv.setText(list.get(position).getName().charAt(0) + "");

        // A fresh random color is drawn on each bind, so a row's avatar color changes whenever it
        // is rebound, for example after a tap calls notifyItemChanged.
        Random rand = new Random();
        int color = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
        holder.iv.setAvatarBackgroundColor(color);

        // Checking selects every row and rebuilds temp in list order, so the count becomes
        // list.size(); unchecking clears all flags, and since temp was already cleared the remove
        // loop finds nothing.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            temp.clear();
            if (isChecked) {
                for (int a = 0; a < list.size(); a++) {
                    list.get(a).setSelected(true);
                    temp.add(list.get(a));
                }
                notifyDataSetChanged();

            } else {
                for (int b = 0; b < list.size(); b++) {
                    list.get(b).setSelected(false);
                    temp.remove(list.get(b));
                }
                notifyDataSetChanged();

            }
            tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
        });

        // Detached before restoring the radio state so that checking a button on a recycled holder
        // does not fire the previous row's listener and write this level into the wrong account.
        holder.rgAccessLevel.setOnCheckedChangeListener(null);
        // Levels "0" to "3" map to none, read, write and protected; any other value leaves
        // whatever button the recycled holder had checked.
        if (list.get(position).getAccessLevel().equals("0")) {
            holder.rbNone.setChecked(true);
        }
        if (list.get(position).getAccessLevel().equals("1")) {
            holder.rbRead.setChecked(true);
        }
        if (list.get(position).getAccessLevel().equals("2")) {
            holder.rbWrite.setChecked(true);
        }
        if (list.get(position).getAccessLevel().equals("3")) {
            holder.rbProtected.setChecked(true);
        }
        // Uses the position captured at bind time; the tap flips the flag, edits temp and rebinds
        // the row, which is how the avatar state below updates.
        holder.iv.setOnClickListener(view -> {
            if (list.get(position).isSelected()) {
                list.get(position).setSelected(false);
                temp.remove(list.get(position));
                notifyItemChanged(position);

            } else {
                list.get(position).setSelected(true);
                temp.add(list.get(position));
                notifyItemChanged(position);

            }
            tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
        });
        if (list.get(position).isSelected()) {
            holder.iv.setState(2);
        } else {
            holder.iv.setState(1);
        }


        // The position parameter here shadows the bind-time one and comes from the holder when
        // clicked, unlike the avatar listener above.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if (list.get(position).isSelected()) {
                    list.get(position).setSelected(false);
                    temp.remove(list.get(position));
                    notifyItemChanged(position);

                } else {
                    list.get(position).setSelected(true);
                    temp.add(list.get(position));
                    notifyItemChanged(position);

                }
                tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");

            }
        });


        // Attached only after the checks above, so it sees user changes only; it updates the row's
        // account and any picked account with the same id, so the value sent on OK follows the
        // latest choice.
        holder.rgAccessLevel.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == holder.rbNone.getId()) {
                list.get(position).setAccessLevel("0");

                for (int b = 0; b < temp.size(); b++) {
                    if (temp.get(b).getId() == list.get(position).getId()) {
                        temp.get(b).setAccessLevel("0");
                    }
                }

            } else if (checkedId == holder.rbRead.getId()) {
                list.get(position).setAccessLevel("1");
                for (int b = 0; b < temp.size(); b++) {
                    if (temp.get(b).getId() == list.get(position).getId()) {
                        temp.get(b).setAccessLevel("1");
                    }
                }

            } else if (checkedId == holder.rbWrite.getId()) {
                list.get(position).setAccessLevel("2");
                for (int b = 0; b < temp.size(); b++) {
                    if (temp.get(b).getId() == list.get(position).getId()) {
                        temp.get(b).setAccessLevel("2");
                    }
                }

            } else if (checkedId == holder.rbProtected.getId()) {
                list.get(position).setAccessLevel("3");

                for (int b = 0; b < temp.size(); b++) {
                    if (temp.get(b).getId() == list.get(position).getId()) {
                        temp.get(b).setAccessLevel("3");
                    }
                }
            }

        });

        // Sends one {"access_level", "user_id"} pair per picked account, both as strings, in the
        // order they were picked. It writes them into the static fields of the package dialog that
        // is open (edit or create) and then closes the contacts dialog.
        btnOk.setOnClickListener(view -> {
            // With nothing picked, a toast is shown and the contacts dialog stays open.
            if (temp.size() < 1) {
                Toast.makeText(mContext, "Please Select at least one user.", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("listSize", temp.size() + "");
                JSONArray jArr = new JSONArray();
                for (int r = 0; r < temp.size(); r++) {
                    try {
                        JSONObject map = new JSONObject();
                        // Both values are sent as strings, e.g. level "2" and id 15 give
                        // {"access_level":"2","user_id":"15"}.
                        map.put("access_level", temp.get(r).getAccessLevel() + "");
                        map.put("user_id", temp.get(r).getId() + "");
                        jArr.put(map);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                Log.e("SeletedUsersData", jArr.toString());
                // Edit mode is chosen only when an EditPackageDialog is registered under its TAG
                // in the contacts dialog's parent fragment manager; otherwise the create dialog's
                // static fields are written.
                if (ContactsDialog.getParentFragmentManager().findFragmentByTag(EditPackageDialog.TAG) instanceof EditPackageDialog) {
                    EditPackageDialog.shared_data = jArr.toString();
                    EditPackageDialog.tvAsignUsers.setText(temp.size() + " users selected");
                } else {
                    CreatePackageDialog.shared_data = "";
                    CreatePackageDialog.shared_data = jArr.toString();
                    CreatePackageDialog.tvAsignUsers.setText(temp.size() + " users selected");
                }
                ContactsDialog.dismiss();

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ItemClickListener clickListener;
        CustomTextView tvName, tvNumber;
        AvatarImageView iv;
        AppCompatCheckBox cb;
        RadioButton rbNone, rbRead, rbWrite, rbProtected;
        RadioGroup rgAccessLevel;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView.setTag(itemView);
            // Whole-row clicks and long clicks both go to the ItemClickListener set during
            // binding.
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            tvName = itemView.findViewById(R.id.tvName);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            iv = itemView.findViewById(R.id.iv);
            cb = itemView.findViewById(R.id.cb);
            rbNone = itemView.findViewById(R.id.rbNone);
            rbRead = itemView.findViewById(R.id.rbRead);
            rbWrite = itemView.findViewById(R.id.rbWrite);
            rbProtected = itemView.findViewById(R.id.rbProtected);
            rgAccessLevel = itemView.findViewById(R.id.rgAccessLevel);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Relies on setClickListener having run in onBindViewHolder before the row can be
            // clicked.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }
}
