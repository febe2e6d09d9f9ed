/*
 * Feeds the phone-book picker dialog for SMS to contacts and keeps its selection in two places:
 * each LocalContactsModel's selected flag, which drives the avatar, and temp, which the label and
 * the OK button read. A row tap toggles one contact, select-all rewrites every flag and rebuilds
 * temp, and both refresh the "Selected x of y" label. OK appends the chosen numbers to
 * SmsToContacts's static tempList, updates its static count label and dismisses the dialog.
 */
package co.drameren.lifetimesms.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.SMSMenuActivities.SmsToContacts;
import co.drameren.lifetimesms.Models.LocalContactsModel;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;

import com.github.abdularis.civ.AvatarImageView;

import java.util.ArrayList;

/**
 * Phone-book picker rows. temp holds the selected contacts in selection order, and OK puts their
 * numbers into SmsToContacts.
 */
public class AdapterLocalContacts extends RecyclerView.Adapter<AdapterLocalContacts.ViewHolder> {
    ArrayList<LocalContactsModel> list;
    CustomTextView tvSelected;
    ArrayList<LocalContactsModel> temp = new ArrayList<>();

    public AdapterLocalContacts(ArrayList<LocalContactsModel> list, Context mContext, CustomButton btnOk, CheckBox cbSelectAll, CustomTextView tvSelected, DialogFragment localContactsDialog) {
        this.list = list;
        this.tvSelected = tvSelected;

        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            temp.clear();
            // Loops over the list passed to the constructor. Because temp was emptied first,
            // checking the box adds each contact once, and unchecking it leaves temp empty.
            for (int p = 0; p < list.size(); p++) {
                list.get(p).setSelected(isChecked);
                if (isChecked) {
                    temp.add(list.get(p));
                }
            }
            notifyDataSetChanged();
            showSelected();
        });

        btnOk.setOnClickListener(v -> {
            // With nothing selected, only a toast shows and the dialog stays open.
            if (temp.size() < 1) {
                Toast.makeText(mContext, "Please Select at least one contact.", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < temp.size(); i++) {
                    SmsToContacts.tempList.add(temp.get(i).getNumber());
                }
                // The count is the size of the whole shared tempList after appending, so numbers
                // that were already in it are counted too.
                SmsToContacts.tvContacts.setText(SmsToContacts.tempList.size() + " contacts selected");
                localContactsDialog.dismiss();
            }
        });
    }

    @Override
    public AdapterLocalContacts.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_contact, parent, false);
        return new ViewHolder(view);
    }

    private void showSelected() {
        // Unlike the groups picker, the total here is list.size(): 4 picked out of 120 reads
        // Selected 4 of 120 contacts.
        tvSelected.setText("Selected " + temp.size() + " of " + list.size() + " contacts");
    }

    @Override
    public void onBindViewHolder(AdapterLocalContacts.ViewHolder holder, int i) {
        String name = list.get(i).getName();
        holder.tvName.setText(name);
        holder.tvNumber.setText(list.get(i).getNumber());
        // An empty name gets an empty initial because substring(0, 1) would throw on it. The name
        // is used as given, so it must not be null.
        holder.iv.setText(name.isEmpty() ? "" : name.substring(0, 1));
        holder.iv.setState(list.get(i).isSelected() ? AvatarImageView.SHOW_IMAGE : AvatarImageView.SHOW_INITIAL);

        holder.itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            LocalContactsModel contact = list.get(position);
            contact.setSelected(!contact.isSelected());
            if (contact.isSelected()) {
                temp.add(contact);
            } else {
                // remove(Object) drops the first entry equal to this contact, which keeps temp in
                // step with the flag.
                temp.remove(contact);
            }
            notifyItemChanged(position);
            showSelected();
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvName, tvNumber;
        AvatarImageView iv;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvNumber = view.findViewById(R.id.tvNumber);
            iv = view.findViewById(R.id.iv);
        }
    }
}
