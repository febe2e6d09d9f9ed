/*
 * RecyclerView adapter for a contact picker shown in a DialogFragment, where each row can be
 * selected. The selected contacts are kept in temp, and every change rewrites the "Selected X of
 * Y" label, with isShowing as Y. Row taps, avatar taps and the select-all checkbox all toggle the
 * items' selected flag and temp together. The OK button then appends the selected phone numbers to
 * SmsToContacts' static list and closes the dialog. Several listeners are attached again on every
 * bind, but they only use adapter fields, so whichever was attached last behaves the same.
 */
package co.drameren.lifetimesms.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.SMSMenuActivities.SmsToContacts;
import co.drameren.lifetimesms.Models.Datum;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;

import com.github.abdularis.civ.AvatarImageView;

import java.util.ArrayList;
import java.util.Random;

public class AdapterMembers extends RecyclerView.Adapter<AdapterMembers.ViewHolder> {
    ArrayList<Datum> list;
    Context mContext;
    int isShowing;
    CustomButton btnOk;
    DialogFragment ContactsDialog;
    CustomTextView tvSelected;
    CheckBox cbSelectAll;
    /**
     * Selected contacts in the order they were picked; its size is the X in the label and the OK
     * button reads from it.
     */
    ArrayList<Datum> temp = new ArrayList<>();

    private long mLastClickTime = 0;
    Boolean longPressed = false;

    /**
     * Takes the dialog's own OK button, select-all checkbox and label, so binding can attach
     * listeners to them; myClass is the dialog that OK dismisses.
     */
    public AdapterMembers(ArrayList<Datum> list, Context mContext, CustomButton btnOk, CheckBox cbSelectAll, CustomTextView tvSelected, int isShowing, DialogFragment myClass) {
        this.list = list;
        this.mContext = mContext;
        this.btnOk = btnOk;
        this.tvSelected = tvSelected;
        this.cbSelectAll = cbSelectAll;
        this.isShowing = isShowing;
        this.ContactsDialog = myClass;
        Log.e("ListSize", list.size() + "");
    }


    @Override
    public AdapterMembers.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_member, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Swaps the list and total and rewrites the label. temp is left as it is, so earlier picks
     * still count after the swap.
     */
    public void setItems(ArrayList<Datum> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
        // isShowing serves as the total in the "Selected X of Y" label. All rows are refreshed.
        tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " contacts");
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AdapterMembers.ViewHolder holder, int i) {

        holder.tvName.setText(list.get(i).getName());
        holder.tvNumber.setText(list.get(i).getPhone());
        // The first character of the name becomes the avatar initial, which assumes a non-empty
        // name.
        holder.iv.setText(list.get(i).getName().charAt(0) + "");

        // Avatar background colour, seeded by the contact name so it stays the same on rebind
        Random rand = new Random(list.get(i).getName().hashCode());
        int r = rand.nextInt(256);
        int g = rand.nextInt(256);
        int b = rand.nextInt(256);
        // Each channel is 0 to 255 from the seeded generator, and alpha 255 makes the colour fully
        // opaque. Equal names therefore always get the same colour.
        int rgb = Color.argb(255, r, g, b);

        holder.iv.setAvatarBackgroundColor(rgb);

        // Checking clears temp, then selects and adds every item. For a list of 3 contacts and a
        // total of 3, the label becomes "Selected 3 of 3 contacts". Unchecking clears temp and
        // deselects every item.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                temp.clear();
                if (isChecked) {
                    for (int p = 0; p < list.size(); p++) {
                        list.get(p).setSelected(true);
                        temp.add(list.get(p));
                    }
                    notifyDataSetChanged();
                } else {
                    for (int p = 0; p < list.size(); p++) {
                        list.get(p).setSelected(false);
                        // temp was already cleared above, so these removals change nothing; the
                        // loop only matters for resetting each item's flag.
                        temp.remove(list.get(p));
                    }
                    notifyDataSetChanged();
                }
                tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " contacts");
            }
        });

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the avatar toggles the same selection as a row tap, using the index
                // captured when the row was bound.
                if (list.get(i).isSelected()) {
                    list.get(i).setSelected(false);
                    temp.remove(list.get(i));
                    notifyItemChanged(i);
                } else {
                    list.get(i).setSelected(true);
                    temp.add(list.get(i));
                    notifyItemChanged(i);
                }
                tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " contacts");
            }
        });

        // The avatar shows state 2 for a selected contact and state 1 otherwise, so each rebind
        // after a notify shows the flag's current value.
        if (list.get(i).isSelected()) {
            holder.iv.setState(2);
        } else {
            holder.iv.setState(1);
        }


        // Row taps and long presses both toggle selection at the holder's current position; only
        // that row is redrawn.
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
                tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " contacts");

            }
        });

        // With nothing selected, a toast appears and the dialog stays open. Otherwise each
        // selected phone is appended to SmsToContacts.tempList.
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (temp.size() < 1) {
                    Toast.makeText(mContext, "Please Select at least one contact.", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("listSize", temp.size() + "");

                    // The list is appended to, not cleared, so numbers from an earlier confirm
                    // stay and count towards the total shown.
                    for(int i=0;i<temp.size();i++){
                        SmsToContacts.tempList.add(temp.get(i).getPhone());
                    }
                    // Updates the SMS screen's contact label from the size of the shared list, not
                    // from this dialog's selection.
                    SmsToContacts.tvContacts.setText(SmsToContacts.tempList.size()+" contacts selected");
                    ContactsDialog.dismiss();
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Holds the row views and passes taps and long presses to clickListener with the adapter
     * position; cb is looked up but never used in binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CustomTextView tvName, tvNumber;
        AvatarImageView iv;
        AppCompatCheckBox cb;

        public ItemClickListener clickListener;

        public ViewHolder(View view) {
            super(view);
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            tvName = view.findViewById(R.id.tvName);
            tvNumber = view.findViewById(R.id.tvNumber);
            iv = view.findViewById(R.id.iv);
            cb = view.findViewById(R.id.cb);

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
            // The long press is consumed, so it toggles once, with no click after it.
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }
}
