/*
 * Binds special numbers into rows showing the recipient and comment, with a bar coloured by
 * approval state, and lets the user change a row's recipient number in place. Tapping update opens
 * a dialog prefilled with the current number; confirming shows a progress dialog and calls
 * createTemplate, which sends the session id, the new number and the record id through Retrofit.
 * On status 1 the local Number is changed and the list is redrawn, so nothing has to be reloaded.
 * The session comes from the login JSON in TinyDB, read once in the constructor. The class also
 * carries error-list, session-expired and progress dialog helpers.
 */
package co.drameren.lifetimesms.Activities.Extras.Adapters;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.Extras.Models.Number;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.Constants;
import co.drameren.lifetimesms.Utils.CustomButton;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterSpecialNumbersForUser extends RecyclerView.Adapter<AdapterSpecialNumbersForUser.ViewHolder> {
    LoginResponse loginResponse;

    /**
     * Must be an AppCompatActivity because the session dialog calls finishAffinity on it; it also
     * serves as the context for every dialog and toast.
     */
    AppCompatActivity mContext;
    TinyDB tinyDB;
    ArrayList<Number> list;
    int isShowing;

    /**
     * Elapsed-realtime milliseconds of the last accepted Yes tap in the session dialog; starting
     * at 0 lets the first tap through.
     */
    private long mLastClickTime = 0;
    /**
     * Holds the progress dialog from the latest confirm tap. createTemplate receives it as a
     * parameter, so each callback dismisses the dialog of its own request even if a later tap
     * replaces this field.
     */
    ProgressDialog pd;
    //Accepting the list, the hosting activity and the showing flag
    public AdapterSpecialNumbersForUser(ArrayList<Number> list, AppCompatActivity mContext, int isShowing) {
        this.list=list;
        this.mContext=mContext;
        this.isShowing=isShowing;
        tinyDB = new TinyDB(mContext);
        Gson gson = new Gson();
        // The session id later sent with each edit comes from this object, parsed once from the
        // JSON stored under "LoginData".
        loginResponse = gson.fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        Log.e("ListSize",list.size()+"");
    }

    //Creating view holder to initialize the UI
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Inflate the item layout
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_number_for_user,parent,false);
        ViewHolder viewHolder=new ViewHolder(v);
        //return the viewholder
        return viewHolder;
    }
    /**
     * Swaps the list and flag without notifying RecyclerView, so the caller must trigger a refresh
     * before the rows change on screen.
     */
    public void setItems(ArrayList<Number> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    //binding every item to their particular position
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Only an approve value of exactly 1 gives the primary dark bar; any other value shows
        // red.
        if(list.get(position).getApprove()==1){
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            holder.vApproved.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
        }
        holder.tvTo.setText("To: "+list.get(position).getTo());
        holder.tvComment.setText("Comment: "+list.get(position).getComment());

        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open soft keyboard, found through the activity's content view, before
                // the edit dialog opens.
                AccountsListing.hideKeyboard(mContext, mContext.getWindow()
                        .getDecorView().findViewById(android.R.id.content));

                // The position is passed along so that a successful edit can write the new number
                // back into the matching list entry.
                dialogUpdate(list.get(position), position);
            }
        });

        // Row taps and long presses reach this empty listener and do nothing; it must still be set
        // because ViewHolder.onClick calls it without a null check.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
            }
        });


    }
    /**
     * Reuses the create layout as an edit form: the confirm label reads "Update", and the field
     * starts with the row's current recipient. The dialog cannot be cancelled, so it closes only
     * through Cancel or a successful update.
     */
    private void dialogUpdate(Number number, final int position) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_special_number);
        dialog.setCancelable(false);
        CustomTextView create = dialog.findViewById(R.id.tvCreate);
        CustomTextView cancel = dialog.findViewById(R.id.tvCancel);
        create.setText("Update");

        final CustomEditText etTitle = dialog.findViewById(R.id.etTitle);
        etTitle.setText(number.getTo());


        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty field is rejected with a toast; text made only of spaces
                // passes and is sent as it is.
                if(etTitle.getText().toString().isEmpty()){
                    Toast.makeText(mContext, "Please Enter number.", Toast.LENGTH_SHORT).show();
                }else {
                    String toNumber=etTitle.getText().toString();
                    // The progress dialog is stored in the field and also passed on, so the
                    // request's callbacks can close it.
                    pd = createProgressDialog(mContext, "Updating special number...");
                    createTemplate(number,pd ,dialog, toNumber,position);
                }
            }
        });
        // Cancel only closes the form; no request is sent and the row stays as it was.
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }
    /**
     * Sends the edit asynchronously with enqueue, and Retrofit delivers the result back on the
     * main thread. Every outcome dismisses the progress dialog. Only status 1 closes the edit
     * form, so on any other result the user can correct the number and press Update again.
     */
    public void createTemplate(Number number,ProgressDialog pd, Dialog dialog,String to,int position) {

        // The record id is sent as a string made with toString(), and the new number is sent
        // exactly as typed.
        RetrofitClass.getInstance().getWebRequestsInstance().hitEditSpecialNumbeForUser(
                loginResponse.getUser().getApiSessionId(),to,number.getId().toString())
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            // Status 1 means the edit succeeded; a negative status carries error
                            // messages; any other value, such as 0 or 2, just closes the progress
                            // dialog without a message.
                            if(response.body().getStatus()==1){

                                // Shows the first message the server returned; this assumes the
                                // message list has at least one entry on success.
                                Toast.makeText(mContext, ""+response.body().getMessage().get(0), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                pd.dismiss();
                                // Updates the local Number to match the server, then redraws every
                                // row, so the new recipient appears without fetching the list
                                // again.
                                list.get(position).setTo(to);
                                notifyDataSetChanged();

                            }else if(response.body().getStatus()<0){
                                // Shows all returned messages in a list, and the edit form stays
                                // open behind it.
                                errorsDialog(response.body().getMessage(),mContext);
                                pd.dismiss();
                            }else {
                                // For a status that is neither 1 nor negative, the spinner is
                                // closed and the form stays open with no message.
                                pd.dismiss();
                            }
                        }else {
                            // Any non-2xx HTTP response gets this generic toast, and the server's
                            // body is not read.
                            Toast.makeText(mContext, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        // Network or parsing failures land here; the form stays open so the user
                        // can retry.
                        Toast.makeText(mContext, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();
                    }
                });
    }
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return list != null ? list.size() : 0;
    }
    //initializing the views
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        CustomTextView  tvTo,tvComment,tvUpdate;
        View vApproved;

        public ItemClickListener clickListener;
        /**
         * The holder registers itself as the row's click and long-click handler and looks up the
         * three text views and the bar once.
         */
        public ViewHolder(View v){
            super(v);
            v.setTag(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            vApproved=v.findViewById(R.id.vApproved);

            tvTo = v.findViewById(R.id.tvTo);
            tvComment = v.findViewById(R.id.tvComment);
            tvUpdate = v.findViewById(R.id.tvUpdate);
        }
        public void setClickListener(ItemClickListener itemClickListener){
            this.clickListener = itemClickListener;
        }
        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }
        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no normal click follows it.
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }
    /**
     * Lists each error string through AdapterErrors in a dialog that cannot be cancelled, so only
     * OK closes it.
     */
    public void errorsDialog(ArrayList<String> errorsList, Context mContext) {
        final Dialog errorsDialog = new Dialog(mContext);
        errorsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorsDialog.setContentView(R.layout.dialog_errors);
        errorsDialog.setCancelable(false);

        CustomButton btnOk=errorsDialog.findViewById(R.id.btnOk);
        RecyclerView rvErrors=errorsDialog.findViewById(R.id.rvErrors);


        RecyclerView.LayoutManager verticalLayoutManagaer = new LinearLayoutManager(mContext);
        AdapterErrors adapterErrors = new AdapterErrors(errorsList,mContext);
        rvErrors.setLayoutManager((verticalLayoutManagaer));
        rvErrors.setAdapter(adapterErrors);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorsDialog.dismiss();
            }
        });

        errorsDialog.show();
    }

    /**
     * No closes the dialog and the task's activities through finishAffinity. Yes logs out, keeps
     * the saved user only when fingerprint login is on, opens Login and then closes the task.
     */
    public void sessionExpiredDialogBox(Context context, TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);
        CustomButton yesButton = (CustomButton) dialog.findViewById(R.id.btnYes);
        CustomButton noButton = (CustomButton) dialog.findViewById(R.id.btnNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mContext.finishAffinity();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps within 1000 ms of the last accepted one are dropped; an accepted tap at
                // 5000 ms blocks a tap at 5600 ms but allows one at 6200 ms.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                tinyDB.putBoolean("LoggedIn", false);

                // Forget the saved user unless fingerprint login is enabled
                if(!tinyDB.getBoolean(Constants.FingerPrintEnabled)){
                    tinyDB.remove("UserData");
                }

                // Login is started before finishAffinity, so the app lands on Login once the
                // current stack closes.
                Intent intent = new Intent(context, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                dialog.dismiss();
                mContext.finishAffinity();
            }
        });
        dialog.show();
    }
    /**
     * A BadTokenException from show() is swallowed, and the dialog is still configured and
     * returned. The custom layout is set after showing, so it replaces the content the dialog
     * built on first show, over a transparent background.
     */
    public static ProgressDialog createProgressDialog(Context mContext,String text) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new_processing);
        CustomTextView tvText =dialog.findViewById(R.id.text);
        tvText.setText(text);
        return dialog;
    }

}
