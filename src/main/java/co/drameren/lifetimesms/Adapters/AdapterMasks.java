/*
 * RecyclerView adapter that shows a list of masks, one row per Mask, and offers helper dialogs for
 * showing errors, handling an expired session and showing progress. The constructor keeps the list
 * and the activity, and reads the saved login data from TinyDB. Android calls onCreateViewHolder
 * and onBindViewHolder for each visible row. Each bind colours the approval strip, shows or hides
 * the letter head image, and wires the update and image-tap handlers. setItems only swaps the list
 * and the count, so the caller must trigger a refresh afterwards.
 */
package co.drameren.lifetimesms.Adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.MaskManagemnet.Fragments.UpdateMaskDialog;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.Mask;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.PhotoFullPopupWindow;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AdapterMasks extends RecyclerView.Adapter<AdapterMasks.ViewHolder> {
    /**
     * Backing data for the rows; getItemCount treats null as an empty list.
     */
    ArrayList<Mask> list;
    AppCompatActivity mContext;

    ProgressDialog pd;
    TinyDB tinyDB;
    private long mLastClickTime = 0;
    String selectedSensorState = "";
    String selectedNotificationState = "";
    /**
     * Parsed in the constructor from the JSON string stored under "LoginData" in TinyDB.
     */
    LoginResponse loginResponse;
    /**
     * Stored by the constructor and setItems, but row binding here never reads it.
     */
    int isShowing;

    /**
     * The activity is needed as an AppCompatActivity so that UpdateMaskDialog can use its support
     * fragment manager and finishAffinity can close it.
     */
    public AdapterMasks(ArrayList<Mask> list, AppCompatActivity mContext, int isShowing) {
        this.list = list;
        this.mContext = mContext;
        this.isShowing = isShowing;
        tinyDB = new TinyDB(mContext);
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        Log.e("ListSize", list.size() + "");
    }


    @Override
    public AdapterMasks.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mask, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list reference and count without calling any notify method, so the RecyclerView
     * redraws only once the caller notifies it.
     */
    public void setItems(ArrayList<Mask> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(AdapterMasks.ViewHolder holder, int i) {
        // An approve value of exactly 1 gives the dark primary strip; any other value, such as 0,
        // gives red.
        if (list.get(i).getApprove() == 1) {
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
        }
        // Rows are recycled, so both branches must set visibility, gravity, colour and height;
        // otherwise a row could keep the layout of the mask it showed before.
        if (list.get(i).getLetterHead() == null) {
            holder.ivMask.setVisibility(View.GONE);
            holder.viewMask.setVisibility(View.GONE);
            holder.tvUsername.setGravity(Gravity.CENTER_VERTICAL);
            holder.tvUsername.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
            // Undoes the fixed 150-pixel height that the letter head branch sets, so a reused row
            // can size to its text again.
            holder.tvUsername.setMinHeight(0);
            holder.tvUsername.setMaxHeight(Integer.MAX_VALUE);

        } else {
            holder.ivMask.setVisibility(View.VISIBLE);
            holder.viewMask.setVisibility(View.VISIBLE);
            holder.tvUsername.setGravity(Gravity.TOP);
            holder.tvUsername.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            // With a letter head, the name sits in white at the top, over the image and its
            // overlay view; the image URL is the portal letter head folder followed by the file
            // name.
            holder.tvUsername.setHeight(150);
            Glide.with(mContext).load(RetrofitClass.portalUrl("public/asset/files/masks/letter_heads/") + list.get(i).getLetterHead()).into(holder.ivMask);
        }
        holder.tvUsername.setText(list.get(i).getName() + "");

        // Hides the soft keyboard from the activity's content view before opening the update
        // dialog for this row's mask. The mask is looked up with the index captured when the row
        // was bound.
        holder.tvUpdate.setOnClickListener(view -> {
            AccountsListing.hideKeyboard(mContext, mContext.getWindow().getDecorView().findViewById(android.R.id.content));
            UpdateMaskDialog.display(mContext.getSupportFragmentManager(), list.get(i));
        });
        // Row clicks do nothing here.
        holder.setClickListener((view, position, isLongClick) -> {
        });

        // Tapping the letter head passes its full URL and the thumbnail view to
        // PhotoFullPopupWindow, which shows the photo full size.
        holder.ivMask.setOnClickListener(view -> {
            String imagePath = RetrofitClass.portalUrl("public/asset/files/masks/letter_heads/") + list.get(i).getLetterHead();
            Log.e("imagePath", imagePath);
            PhotoFullPopupWindow pw = new PhotoFullPopupWindow(mContext, R.layout.popup_photo_full, holder.ivMask, RetrofitClass.portalUrl("public/asset/files/masks/letter_heads/") + list.get(i).getLetterHead(), null);
        });
    }


    /**
     * Returns false for null or empty input; otherwise the whole text must match Android's
     * EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Holds the row's views and passes row taps and long presses to clickListener together with
     * the adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View vApproved;
        CustomTextView tvUsername, tvUpdate;
        ImageView ivMask;
        View viewMask;

        public ItemClickListener clickListener;

        public ViewHolder(View view) {
            super(view);
            // The row view is stored as its own tag.
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            vApproved = view.findViewById(R.id.vApproved);
            ivMask = view.findViewById(R.id.ivMask);
            tvUsername = view.findViewById(R.id.tvUsername);
            tvUpdate = view.findViewById(R.id.tvUpdate);
            viewMask = view.findViewById(R.id.viewMask);

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Relies on setClickListener having run, which onBindViewHolder does on every bind.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }
    }

    /**
     * Shows each string in stringArrayList as a row through AdapterErrors, inside a dialog with no
     * title.
     */
    public void errorsDialog(ArrayList<String> stringArrayList, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        // The dialog cannot be cancelled with back or an outside tap; only the OK button dismisses
        // it.
        dialog.setCancelable(false);
        CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        AdapterErrors adapterErrors = new AdapterErrors(stringArrayList, context);
        rvErrors.setLayoutManager(layoutManager);
        rvErrors.setAdapter(adapterErrors);

        btnOk.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    /**
     * Asks the user to log in again after the session ends. Both buttons close every activity in
     * this task through the adapter's activity, not through the context passed in.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);

        CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        CustomButton btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                // Choosing No shuts the app's task without opening Login.
                mContext.finishAffinity();
            }
        });


        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Marks the user as logged out in the TinyDB passed in, which hides the adapter's
                // own field.
                tinyDB.putBoolean("LoggedIn", false);
                // Saved user data is removed only when the fingerprint flag is off; when it is on,
                // the data stays for the next login.
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled))
                    tinyDB.remove("UserData");

                Intent intent = new Intent(context, Login.class);
                // Login is started before finishAffinity runs, so the new screen takes over while
                // the old activity stack closes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                dialog.dismiss();
                mContext.finishAffinity();
            }
        });
        dialog.show();
    }


    /**
     * Builds a non-cancellable progress dialog with a transparent window and the processing
     * layout, and sets its label to msg.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String msg) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        // The dialog is shown before its content is set; if the window token is no longer valid,
        // BadTokenException is caught and ignored, and the dialog is still set up and returned.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // The transparent background leaves only the custom layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new_processing);
        CustomTextView textView = dialog.findViewById(R.id.text);
        textView.setText(msg);
        return dialog;
    }

}
