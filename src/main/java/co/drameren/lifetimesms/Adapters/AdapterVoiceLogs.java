/*
 * Shows voice call log entries in a RecyclerView, one item_voice_logs row per Log. Each row holds
 * a status strip, text fields and a JcPlayerView. onBindViewHolder colours the strip from the
 * numeric status and fills the text fields. It then gives the row's player a one-track playlist
 * built from the entry's path. The sender name comes from the logged-in user decoded once in the
 * constructor from TinyDB's "LoginData", not from the entry. setItems swaps the list without
 * notifying, so the caller must trigger the refresh.
 */
package co.drameren.lifetimesms.Adapters;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.VoiceLogsModels.Log;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.ItemClickListener;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AdapterVoiceLogs extends RecyclerView.Adapter<AdapterVoiceLogs.ViewHolder> {

    ArrayList<Log> list;
    String selectedSensorState = "", selectedNotificationState = "";
    AppCompatActivity mContext;
    String isShowing;
    TinyDB tinyDB;
    LoginResponse loginResponse;
    private long mLastClickTime = 0;
    ProgressDialog pd;

    public AdapterVoiceLogs(ArrayList<Log> list, AppCompatActivity mContext, String isShowing) {
        this.list = list;
        this.mContext = mContext;
        this.isShowing = isShowing;
        tinyDB = new TinyDB(mContext);
        // Decoded once per adapter; all rows read the username from this one object.
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        // size() requires a non-null list at construction.
        android.util.Log.e("ListSize", list.size() + "");
    }

    @Override
    public AdapterVoiceLogs.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_logs, parent, false);
        return new AdapterVoiceLogs.ViewHolder(v);
    }

    /**
     * No notify call is made; the caller must refresh the RecyclerView after swapping.
     */
    public void setItems(ArrayList<Log> list, String isShowing) {
        this.list = list;
        this.isShowing = isShowing;
    }

    @Override
    public void onBindViewHolder(final AdapterVoiceLogs.ViewHolder holder, final int position) {

        // 0 means pending colour and 2 means red. Any other status, including 1 or an unknown
        // value, gets colorPrimaryDark.
        if (list.get(position).getStatus() == 0) {
            holder.viewStatus.setBackgroundColor(mContext.getResources().getColor(R.color.colorStatusPending));
        } else if (list.get(position).getStatus() == 2) {
            holder.viewStatus.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
        } else {
            holder.viewStatus.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }

        // The "" prefix turns each value into text; a null field appears as "null".
        holder.tvPhone.setText("" + list.get(position).getTo());
        holder.tvPrice.setText("" + list.get(position).getPrice());
        holder.tvLength.setText("" + list.get(position).getLength());
        holder.tvOperator.setText("" + list.get(position).getOperator());
        holder.tvMask.setText("" + list.get(position).getFrom());
        // Location is fixed text, not read from the entry.
        holder.tvLocation.setText("Pakistan");
        // The same username appears on every row and throws if the decoded login has no user.
        holder.tvSenderName.setText(loginResponse.getUser().getUsername() + "");
        holder.tvChannel.setText("" + list.get(position).getChannel());
        // A new one-item playlist is built on each bind and replaces whatever a recycled row's
        // player held. The title is the entry's show number as text. The URL is the portal's
        // voices folder with the entry's path appended directly.
        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        jcAudios.add(JcAudio.createFromURL("" + list.get(position).getShowNumber(), RetrofitClass.portalUrl("public/asset/files/voices/") + list.get(position).getPath()));
        holder.jcplayer.initPlaylist(jcAudios, null);
        // Every callback body is empty. The listener is set again on each bind, replacing the one
        // left by the row's previous item.
        holder.jcplayer.setJcPlayerManagerListener(new JcPlayerManagerListener() {
            @Override
            public void onPreparedAudio(@NonNull JcStatus jcStatus) {


            }

            @Override
            public void onCompletedAudio() {

            }

            @Override
            public void onPaused(@NonNull JcStatus jcStatus) {

            }

            @Override
            public void onContinueAudio(@NonNull JcStatus jcStatus) {

            }

            @Override
            public void onPlaying(@NonNull JcStatus jcStatus) {
            }

            @Override
            public void onTimeChanged(@NonNull JcStatus jcStatus) {
            }

            @Override
            public void onStopped(@NonNull JcStatus jcStatus) {

            }

            @Override
            public void onJcpError(@NonNull Throwable throwable) {

            }
        });

        // These fields are filled after the player is set up, with the same "" conversion.
        holder.tvType.setText("" + list.get(position).getType());
        holder.tvMsgId.setText("" + list.get(position).getMessageid());
        holder.tvDate.setText("" + list.get(position).getCreatedAt());

        // The empty listener makes row clicks do nothing and keeps clickListener non-null.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Unlike the SMS log row there is no message text view; the row shows the player instead.
         */
        CustomTextView tvPhone,tvType,tvLength,tvOperator,tvMask,tvLocation,tvSenderName,tvChannel,tvPrice,tvDate,tvMsgId;
        JcPlayerView jcplayer;
        View viewStatus;
        public ItemClickListener clickListener;

        public ViewHolder(View view) {
            super(view);
            view.setTag(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            tvPhone = (CustomTextView) view.findViewById(R.id.tvPhone);
            viewStatus = (View) view.findViewById(R.id.viewStatus);
            tvType = (CustomTextView) view.findViewById(R.id.tvType);
            tvLength = (CustomTextView) view.findViewById(R.id.tvLength);
            tvOperator = (CustomTextView) view.findViewById(R.id.tvOperator);
            tvMask = (CustomTextView) view.findViewById(R.id.tvMask);
            tvLocation = (CustomTextView) view.findViewById(R.id.tvLocation);
            tvSenderName = (CustomTextView) view.findViewById(R.id.tvSenderName);
            tvChannel = (CustomTextView) view.findViewById(R.id.tvChannel);
            jcplayer = (JcPlayerView) view.findViewById(R.id.jcplayer);
            tvPrice = (CustomTextView) view.findViewById(R.id.tvPrice);
            tvDate = (CustomTextView) view.findViewById(R.id.tvDate);
            tvMsgId = (CustomTextView) view.findViewById(R.id.tvMsgId);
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
            // true consumes the long click so no normal click follows.
            return true;
        }
    }

}
