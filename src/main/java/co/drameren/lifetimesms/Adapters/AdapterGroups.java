/*
 * Feeds the group picker dialog for grouped SMS and keeps its selection in two places: each
 * GroupsDatum's selected flag, which drives the avatar, and temp, which the label and the OK
 * button read. A row tap toggles one group, select-all rewrites every flag and rebuilds temp, and
 * both refresh the "Selected x of y" label. OK copies the chosen ids into GroupedSMS's static
 * tempList and writes the count into its static tvContacts, then dismisses the dialog, so those
 * statics must exist before OK is tapped.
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

import co.drameren.lifetimesms.Activities.SMSMenuActivities.GroupedSMS;
import co.drameren.lifetimesms.Models.GroupsDatum;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;

import com.github.abdularis.civ.AvatarImageView;

import java.util.ArrayList;

/**
 * Group picker rows. temp holds the selected groups in selection order, and OK puts their ids (the
 * "to" values of a grouped send) into GroupedSMS.
 */
public class AdapterGroups extends RecyclerView.Adapter<AdapterGroups.ViewHolder> {
    ArrayList<GroupsDatum> list;
    /**
     * Supplies the y in the label: the count the caller passes, not list.size().
     */
    int isShowing;
    CustomTextView tvSelected;
    ArrayList<GroupsDatum> temp = new ArrayList<>();

    public AdapterGroups(ArrayList<GroupsDatum> list, Context mContext, CustomButton btnOk, CheckBox cbSelectAll, CustomTextView tvSelected, int isShowing, DialogFragment groupsDialog) {
        this.list = list;
        this.tvSelected = tvSelected;
        this.isShowing = isShowing;

        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Emptying temp first keeps groups that were already tapped from being added twice:
            // with 2 of 3 picked, checking the box gives 3 entries, not 5.
            temp.clear();
            for (int p = 0; p < this.list.size(); p++) {
                this.list.get(p).setSelected(isChecked);
                if (isChecked) {
                    temp.add(this.list.get(p));
                }
            }
            notifyDataSetChanged();
            showSelected();
        });

        btnOk.setOnClickListener(v -> {
            // With nothing selected, only a toast shows and the dialog stays open.
            if (temp.size() < 1) {
                Toast.makeText(mContext, "Please Select at least one group.", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < temp.size(); i++) {
                    // Appending "" makes each id a String, so id 12 is passed on as "12".
                    GroupedSMS.tempList.add(temp.get(i).getId() + "");
                }
                GroupedSMS.tvContacts.setText(temp.size() + " groups selected");
                groupsDialog.dismiss();
            }
        });
    }

    @Override
    public AdapterGroups.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new ViewHolder(view);
    }

    public void setItems(ArrayList<GroupsDatum> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
        // Refreshes the label for the new total but does not notify, so the caller must redraw the
        // rows.
        showSelected();
    }

    private void showSelected() {
        tvSelected.setText("Selected " + temp.size() + " of " + isShowing + " groups");
    }

    @Override
    public void onBindViewHolder(AdapterGroups.ViewHolder holder, int i) {
        String name = list.get(i).getName() + "";
        holder.tvName.setText(name);
        // An empty name gets an empty initial, since substring(0, 1) would throw on it. The ""
        // prefix above has already turned a null name into the text null.
        holder.iv.setText(name.isEmpty() ? "" : name.substring(0, 1));
        holder.iv.setState(list.get(i).isSelected() ? AvatarImageView.SHOW_IMAGE : AvatarImageView.SHOW_INITIAL);

        holder.itemView.setOnClickListener(view -> {
            // Reads the holder's current position at click time, so the tap acts on the row as it
            // stands now rather than the index bound earlier.
            int position = holder.getAdapterPosition();
            GroupsDatum group = list.get(position);
            group.setSelected(!group.isSelected());
            if (group.isSelected()) {
                temp.add(group);
            } else {
                temp.remove(group);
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
        CustomTextView tvName;
        AvatarImageView iv;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            iv = view.findViewById(R.id.iv);
        }
    }
}
