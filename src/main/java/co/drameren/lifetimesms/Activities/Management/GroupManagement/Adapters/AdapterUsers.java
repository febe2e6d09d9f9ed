/*
 * Shows a list of accounts as rows with an avatar, name, phone and an access-level radio group,
 * and lets the user pick which accounts to add to a group and at what level. Selected accounts are
 * kept in temp, apart from list, the rows on screen, so list can be swapped through setItems while
 * the selection stays. Each tap, select-all and level change updates the Account flags in memory,
 * mirrors the change into TinyDB through BaseActivity helpers, and refreshes the "Selected X of Y
 * users" counter. The Ok button turns temp into a JSON array, stores it in CreateGroupDialog's
 * static fields and dismisses the dialog.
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

import co.drameren.lifetimesms.Activities.Management.GroupManagement.Fragments.CreateGroupDialog;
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

public class AdapterUsers extends RecyclerView.Adapter<AdapterUsers.ViewHolder> {
    /**
     * list holds the rows currently bound; temp holds every selected account and can include
     * accounts that are not in list, so its size, not list's, drives the counter and the Ok
     * result.
     */
    private ArrayList<Account> list,  temp= new ArrayList<>();
    AppCompatActivity mContext;
    private long mLastClickTime = 0;
    /**
     * Denominator of the counter text, taken from the constructor or setItems and never computed
     * from list here.
     */
    private int isShowing;
    Boolean longPressed = false;
    private CustomButton btnOk;
    private CheckBox cbSelectAll;
    private TinyDB tinyDB;
    private CustomTextView tvSelected;
    private DialogFragment ContactsDialog;
    RelativeLayout rlProgress;
    private ImageView ivBack;


    /**
     * list is kept by reference, while the given temp is copied into a new ArrayList, so adds and
     * removals here leave the caller's list untouched; the Account objects inside are still
     * shared.
     */
    public AdapterUsers(ArrayList<Account> list, ArrayList<Account> temp, AppCompatActivity con, CustomButton btnOk,CheckBox cbSelectAll,CustomTextView tvSelected,int isShowing,DialogFragment ContactsDialog,ImageView ivBack,RelativeLayout rlProgress) {
        this.list = list;
        mContext = con;
        this.btnOk = btnOk;
        this.tvSelected = tvSelected;
        this.cbSelectAll = cbSelectAll;
        this.isShowing = isShowing;
        this.ContactsDialog = ContactsDialog;
        this.tinyDB = new TinyDB(con);
        this.rlProgress = rlProgress;
        this.ivBack = ivBack;

        this.temp = new ArrayList<>();
        this.temp.addAll(temp);


        Log.e("ListSize",list.size() +"");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_users, parent, false);
        return new AdapterUsers.ViewHolder(view);
    }

    /**
     * Swaps the shown rows and the total without calling any notify method; with temp at 3 and
     * SIZE 10 the counter reads "Selected 3 of 10 users".
     */
    public void setItems(ArrayList<Account> items,int SIZE) {
        list = items;
        this.isShowing = SIZE;
        tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvName.setText(list.get(position).getName());
        holder.tvNumber.setText(list.get(position).getPhone());

        // The initial is the first character of the name, so an empty name throws
        // StringIndexOutOfBoundsException; the background colour is drawn anew on every bind, so a
        // row can change colour when it is rebound.
        holder.iv.setText(list.get(position).getName().charAt(0)+"");
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        holder.iv.setAvatarBackgroundColor(color);

        // This listener is set again on every bind and acts on whatever list holds when the box
        // changes. Only the entries for rows of list are added to or removed from temp, so
        // selections outside list are kept.
        cbSelectAll.setOnCheckedChangeListener((compoundButton, b) -> {
            // The overlay stays up while the loop runs and is hidden by a runnable posted 200 ms
            // after notifyDataSetChanged.
            rlProgress.setVisibility(View.VISIBLE);

            if (b){
                for (int i=0;i<list.size();i++){
                    list.get(i).setSelected(true);
                    // Each row goes through BaseActivity.removeById on temp before it is added,
                    // unlike the tap paths, which call temp.remove with the object itself.
                    BaseActivity.removeById(temp, list.get(i));
                    temp.add(list.get(i));
                    BaseActivity.updateSelectedAccountsListInDB(tinyDB,list.get(i));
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

            }else{
                for (int i=0;i<list.size();i++){
                    list.get(i).setSelected(false);
                    BaseActivity.removeById(temp, list.get(i));
                    BaseActivity.removeOneSelectedAccountFromDB(tinyDB,list.get(i));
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
            // The counter is set right away, before the delayed runnable hides the overlay.
            tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
        });


        // Drop the listener of a recycled holder so it does not fire for its previous item
        holder.rgAccessLevel.setOnCheckedChangeListener(null);

        // Levels are the strings "0" to "3", mapped to None, Read, Write and Protected; any other
        // value checks no button, so the group keeps whatever the recycled holder showed before.
        if (list.get(position).getAccessLevel().equals("0")){
            holder.rbNone.setChecked(true);
        }
        if (list.get(position).getAccessLevel().equals("1")){
            holder.rbRead.setChecked(true);
        }
        if (list.get(position).getAccessLevel().equals("2")){
            holder.rbWrite.setChecked(true);
        }
        if (list.get(position).getAccessLevel().equals("3")){
            holder.rbProtected.setChecked(true);
        }


        // Tapping the avatar toggles selection like a row tap, but uses the position captured at
        // bind time, while the row listener gets its position from the holder at click time.
        holder.iv.setOnClickListener(view1 -> {
            if (list.get(position).isSelected()){
                list.get(position).setSelected(false);
                temp.remove(list.get(position));
                BaseActivity.removeOneSelectedAccountFromDB(tinyDB,list.get(position));
                notifyItemChanged(position);
            }else{
                list.get(position).setSelected(true);
                temp.add(list.get(position));
                BaseActivity.updateSelectedAccountsListInDB(tinyDB,list.get(position));
                notifyItemChanged(position);
            }
            tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");

        });

        // State 2 marks selected rows and 1 the rest; notifyItemChanged after each toggle rebinds
        // the row so the state is redrawn.
        if (list.get(position).isSelected()){
            holder.iv.setState(2);
        }else {
            holder.iv.setState(1);
        }

        // Both short and long clicks reach this listener through the ViewHolder; isLongClick is
        // not read, so both toggle selection.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int pos, boolean isLongClick) {
                if (list.get(pos).isSelected()){
                    list.get(pos).setSelected(false);
                    temp.remove(list.get(pos));
                    BaseActivity.removeOneSelectedAccountFromDB(tinyDB,list.get(pos));
                    notifyItemChanged(pos);
                }else{
                    list.get(pos).setSelected(true);
                    temp.add(list.get(pos));
                    BaseActivity.updateSelectedAccountsListInDB(tinyDB,list.get(pos));
                    notifyItemChanged(pos);
                }
                tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " users");
            }
        });

        // The chosen level is written to the list item and to every temp entry with the same id,
        // so it reaches the selection even when temp holds a different Account object for that
        // user.
        holder.rgAccessLevel.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == holder.rbNone.getId()){
                list.get(position).setAccessLevel("0");
               for (int z=0;z<temp.size();z++){
                   if (temp.get(z).getId().equals(list.get(position).getId())) {
                       temp.get(z).setAccessLevel("0");
                   }
               }
            }else if (i == holder.rbRead.getId()) {
                list.get(position).setAccessLevel("1");
                for (int z=0;z<temp.size();z++){
                    if (temp.get(z).getId().equals(list.get(position).getId())) {
                        temp.get(z).setAccessLevel("1");
                 }
                }
            } else if (i == holder.rbWrite.getId()) {
                list.get(position).setAccessLevel("2");
                for (int z=0;z<temp.size();z++){
                    if (temp.get(z).getId().equals(list.get(position).getId())) {
                        temp.get(z).setAccessLevel("2");
                 }
                }
            } else if (i == holder.rbProtected.getId()) {
                list.get(position).setAccessLevel("3");
                for (int z=0;z<temp.size();z++){
                    if (temp.get(z).getId().equals(list.get(position).getId())) {
                        temp.get(z).setAccessLevel("3");
                    }
                }
            }

           // Only selected rows are written to TinyDB; an unselected row keeps its new level in
           // memory only.
           if (list.get(position).isSelected()){
               BaseActivity.updateSelectedAccountsListInDB(tinyDB,list.get(position));
           }
        });

        // Reassigned on every bind; each binding does the same thing and reads temp when clicked,
        // so the last one set is the one that runs.
        btnOk.setOnClickListener(view -> {
            // With nothing selected a toast is shown and the dialog stays open.
            if (temp.size() < 1){
                Toast.makeText(mContext, "Please Select at least one user.", Toast.LENGTH_SHORT).show();
            }else {
                Log.e("listSize",temp.size()+"");

                JSONArray array = new JSONArray();
                // Each selected account becomes an object with both values turned into strings; id
                // 7 at level "2" gives {"access_level":"2","user_id":"7"}. If put throws, that
                // entry is logged and skipped, while the label below still counts all of temp.
                for (int i=0; i< temp.size(); i++){
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("access_level",""+temp.get(i).getAccessLevel());
                        obj.put("user_id",""+temp.get(i).getId());
                        array.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.e("SeletedUsersData",array.toString());

                // The result goes out through static fields of CreateGroupDialog: shared_data gets
                // the JSON text and tvAsignUsers shows the count.
                CreateGroupDialog.shared_data = "";
                CreateGroupDialog.shared_data = array.toString();
                CreateGroupDialog.tvAsignUsers.setText(temp.size()+" users selected");
                ContactsDialog.dismiss();
            }
        });




    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return list != null ? list.size() : 0;
    }


    /**
     * Holds the row views and forwards both click kinds to clickListener, which onBindViewHolder
     * sets on every bind, so a click always uses the latest bound listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CustomTextView tvName, tvNumber;
        AvatarImageView iv;
        AppCompatCheckBox cb;
        public ItemClickListener clickListener;
        RadioButton rbNone, rbRead, rbWrite, rbProtected;
        RadioGroup rgAccessLevel;


        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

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
            // getPosition is read at click time, so the listener gets the holder's current
            // position, not the one it was bound with.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true marks the long press as handled, so no ordinary click follows it.
            return true;
        }
    }
}
