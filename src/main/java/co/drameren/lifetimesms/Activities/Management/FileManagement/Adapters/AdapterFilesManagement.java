/*
 * Binds a list of File items into item_files rows that show each file's name, size and
 * description, and wires two row actions. A download tap forwards only the position to the
 * ItemClickListeners owner. An update tap opens a dialog that collects a number and a description,
 * shows a progress dialog and sends hitEditSavedFile with the session id from the LoginData JSON
 * parsed in the constructor. Status 1 patches that row's description locally, and a negative
 * status lists the server messages in an error dialog. The list reference is shared with whoever
 * passes it in.
 */
package co.drameren.lifetimesms.Activities.Management.FileManagement.Adapters;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Accounts.AccountsListing;
import co.drameren.lifetimesms.Activities.Login;
import co.drameren.lifetimesms.Activities.Management.FileManagement.Models.File;
import co.drameren.lifetimesms.Adapters.AdapterErrors;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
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

public class AdapterFilesManagement extends RecyclerView.Adapter<AdapterFilesManagement.ViewHolder> {
    /**
     * Holds the most recent progress dialog from dialogUpdate; each submit replaces it, and
     * updateTemplate dismisses the instance handed to it.
     */
    ProgressDialog pd;
    /**
     * Time of the last accepted Yes tap in sessionExpiredDialogBox, used to drop repeat taps that
     * arrive within 1000 ms.
     */
    private long mLastClickTime = 0;
    ArrayList<File> list;
    AppCompatActivity mContext;
    int isShowing;
    TinyDB tinyDB;
    private ItemClickListeners itemClickListeners;
    /**
     * Parsed once here; its user's API session id authenticates every update request, so LoginData
     * must be stored before an update is submitted.
     */
    LoginResponse loginResponse;

    public AdapterFilesManagement(ArrayList<File> list, AppCompatActivity mContext, int isShowing, ItemClickListeners itemClickListeners) {
        this.list = list;
        this.mContext = mContext;
        this.isShowing = isShowing;
        tinyDB = new TinyDB(mContext);
        this.itemClickListeners = itemClickListeners;

        Gson gson = new Gson();
        String json = tinyDB.getString("LoginData");
        loginResponse = gson.fromJson(json, LoginResponse.class);

        // Unlike getItemCount, this line needs a non-null list.
        Log.e("ListSize",""+list.size());
    }

    @Override
    public AdapterFilesManagement.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_files, parent, false);
        return new AdapterFilesManagement.ViewHolder(view);
    }

    /**
     * Swaps the backing list without any notify call, so the caller must notify the adapter
     * afterwards for the rows to redraw.
     */
    public void setItems(ArrayList<File> list, int isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(AdapterFilesManagement.ViewHolder holder, int position) {
        // Falls back to the original name only when filename is null, so an empty filename shows
        // as blank. If the original name is also null, the concatenation shows the word null.
        if(list.get(position).getFilename()==null){
            holder.tvTitle.setText(""+list.get(position).getOriginalName());
        }else {
            holder.tvTitle.setText("" + list.get(position).getFilename());
        }
        // Concatenating with "" turns the size into text whatever its type; a null size shows as
        // the word null.
        holder.tvSize.setText("" + list.get(position).getSize());
        // A null description is cleared explicitly so a recycled row does not keep the previous
        // item's text.
        if(list.get(position).getDescription()!=null){
            holder.tvDescription.setText(""+list.get(position).getDescription());
        } else {
            holder.tvDescription.setText("");
        }

        // Listeners are reattached on every bind and capture the position at bind time, which is
        // the index the dialog and download use.
        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the dialog opens, using the activity's content
                // view as the anchor.
                AccountsListing.hideKeyboard(mContext,
                        mContext.getWindow().getDecorView()
                                .findViewById(android.R.id.content));
                dialogUpdate(list.get(position),position);

            }
        });



        holder.llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner receives only the index, not the File itself.
                itemClickListeners.onDownloadClick(position);
            }
        });

        // Installs a no-op listener so ViewHolder.onClick and onLongClick always have a target; a
        // plain or long tap on the row does nothing.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

            }
        });
    }





    /**
     * Builds a non-cancelable dialog from dialog_update_file. Only Cancel or a status-1 reply
     * closes it, so any other outcome leaves it open for another try.
     */
    private void dialogUpdate(File item,int position) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_file);
        dialog.setCancelable(false);
        final CustomTextView tvCreate = dialog.findViewById(R.id.tvCreate);
        final CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        final CustomEditText etNumber = dialog.findViewById(R.id.etNumber);
        final CustomEditText etDescription = dialog.findViewById(R.id.etDescription);



        tvCreate.setOnClickListener(view -> {
            // An empty number field blocks submission with a toast, but the description may be
            // left empty.
            if (etNumber.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "Please Enter numbers", Toast.LENGTH_SHORT).show();

                return;
            }
            String number = etNumber.getText().toString();
            String description = etDescription.getText().toString();
            // The progress dialog is shown before the request starts, and updateTemplate dismisses
            // it in every response branch and on failure.
            pd = createProgressDialog(mContext, "Updating file...");
            // The file id becomes a string by concatenation, and position lets the success path
            // update the right row.
            updateTemplate(number,description,""+item.getId(),pd,dialog,position);
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Enqueues the edit asynchronously; Retrofit on Android calls back on the main thread, so the
     * callbacks can touch the list and views directly. Position must still point at the same item
     * when the reply arrives.
     */
    public  void updateTemplate(String number, String description, String id, ProgressDialog pd,
                                final Dialog dialog, int position){
        Call<LoginResponse> call = RetrofitClass.getInstance()
                .getWebRequestsInstance()
                .hitEditSavedFile(loginResponse.getUser().getApiSessionId(),id,number,description);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {

                    // Status 1 is success: the first message is toasted, and only the description
                    // is written back to the item, since the number is sent but not stored
                    // locally.
                    if (response.body().getStatus() == 1) {
                        Toast.makeText(mContext,""+response.body().getMessage().get(0),Toast.LENGTH_SHORT).show();
                        list.get(position).setDescription(description);
                        // Redraws just this row so the new description appears without rebinding
                        // the whole list.
                        notifyItemChanged(position);
                        pd.dismiss();
                        dialog.dismiss();
                        BaseActivity.UpdateLoginData(loginResponse.getUser().getApiSessionId().toString(), tinyDB);

                    } else if (response.body().getStatus() < 0) {
                        errorsDialog(response.body().getMessage(), mContext);
                        pd.dismiss();


                    } else {
                        // Any other status, such as 0, only dismisses the progress dialog, with no
                        // message.
                        pd.dismiss();
                    }
                }else {
                    // An HTTP error code lands here and leaves the edit dialog open.
                    Toast.makeText(mContext, "Internal Server Error!", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or conversion failures land here, and the stack trace goes to the log.
                Toast.makeText(mContext, "Can't connect to server!", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Null or empty input returns false before the pattern runs; otherwise the whole string must
     * match Android's email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (list != null ? list.size() : 0);
    }


    /**
     * Registers itself for taps and long taps on the whole row and forwards both to clickListener,
     * so a listener must be set before the first tap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View vApproved;
        CustomTextView tvTitle;
        private CustomTextView tvSize;
        private CustomTextView tvDescription;
        CustomTextView tvUpdate;
        private LinearLayout llDownload;
        CustomTextView tvMsg;
        public ItemClickListener clickListener;


        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            vApproved = itemView.findViewById(R.id.vApproved);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSize = itemView.findViewById(R.id.tvSize);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            llDownload = itemView.findViewById(R.id.llDownload);
            tvUpdate = itemView.findViewById(R.id.tvUpdate);

            tvMsg = itemView.findViewById(R.id.tvMsg);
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
            // Returning true consumes the long press, so no plain click follows it.
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }

    /**
     * Shows every entry of msgList in a RecyclerView through AdapterErrors; the dialog is not
     * cancelable and closes only with OK.
     */
    public void errorsDialog(ArrayList<String> msgList, Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_errors);
        dialog.setCancelable(false);
        final CustomButton btnOk = dialog.findViewById(R.id.btnOk);
        final RecyclerView rvErrors = dialog.findViewById(R.id.rvErrors);
        LinearLayoutManager llManager = new LinearLayoutManager(mContext);
        AdapterErrors adapterErrors = new AdapterErrors(msgList, mContext);
        rvErrors.setLayoutManager(llManager);
        rvErrors.setAdapter(adapterErrors);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Offers a choice between logging out and leaving. The dialog is built on the passed context,
     * but finishing and starting activities go through the adapter's own activity.
     */
    public void sessionExpiredDialogBox(final Context context, final TinyDB tinyDB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_session_expired);

        final CustomButton btnYes = dialog.findViewById(R.id.btnYes);
        final CustomButton btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // No finishes this activity and those below it in the task with the same affinity.
                mContext.finishAffinity();

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted one are ignored; for example, a second
                // tap 400 ms later returns here.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Clears the logged-in flag, and stored UserData survives only when fingerprint
                // login is enabled.
                tinyDB.putBoolean("LoggedIn", false);
                if (!tinyDB.getBoolean(Constants.FingerPrintEnabled)) {
                    tinyDB.remove("UserData");
                }
                Intent intent = new Intent(context, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Login is started first; finishAffinity then closes the current activity and the
                // ones below it with the same affinity.
                mContext.startActivity(intent);
                dialog.dismiss();
                mContext.finishAffinity();
            }
        });
        dialog.show();
    }



    public interface ItemClickListeners {
        void onDownloadClick(int position);
    }


    /**
     * Calls show() before setting content so that the custom layout replaces the stock
     * ProgressDialog content instead of being replaced by it.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String msg) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background lets the custom layout supply the whole look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog_new_processing);
        CustomTextView text = (CustomTextView) dialog.findViewById(R.id.text);
        // progress_dialog_new_processing must contain a view with id text, or this line throws.
        text.setText(msg);
        return dialog;
    }


}
