package co.drameren.lifetimesms.Activities.Management.VoiceManagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Fragments.EditVoiceDialog;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Models.Voice;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomTextView;

import com.example.jean.jcplayer.model.JcAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Voice rows of the Audios screen. Row i shows voices[i] and plays jcAudios[i], so both lists
 * must be in the same order. A tap plays the row, Edit opens EditVoiceDialog, and each row shows
 * how much of its audio the player has played.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {

    private List<JcAudio> jcAudios;
    private ArrayList<Voice> list;
    private AppCompatActivity mContext;
    private OnItemClickListener listener;
    /**
     * Played fraction (0 to 1) of each audio that has reported progress.
     */
    private HashMap<JcAudio, Float> progress = new HashMap<>();

    public AudioAdapter(List<JcAudio> jcAudios, ArrayList<Voice> list, AppCompatActivity mContext, int isShowing) {
        this.jcAudios = jcAudios;
        this.list = list;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the backing lists without notifying; the caller refreshes the rows.
     */
    public void setItems(ArrayList<Voice> list, int isShowing, ArrayList<JcAudio> jcAudios) {
        this.list = list;
        this.jcAudios = jcAudios;
    }

    /**
     * Shows the played fraction on the row of jcAudio; an audio not in this list is ignored.
     */
    public void updateProgress(JcAudio jcAudio, float played) {
        int position = jcAudios.indexOf(jcAudio);
        if (position >= 0) {
            progress.put(jcAudio, played);
            notifyItemChanged(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Voice voice = list.get(position);
        holder.vApproved.setBackgroundColor(mContext.getResources().getColor(
                voice.getApprove() == 1 ? R.color.colorPrimaryDark : R.color.colorRed));
        holder.tvTitle.setText("" + voice.getTitle());
        Float played = progress.get(jcAudios.get(position));
        holder.pbProgress.setProgress(played == null ? 0 : (int) (played * 100));
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View vApproved;
        CustomTextView tvTitle;
        ProgressBar pbProgress;

        public ViewHolder(View view) {
            super(view);
            vApproved = view.findViewById(R.id.vApproved);
            tvTitle = view.findViewById(R.id.tvTitle);
            pbProgress = view.findViewById(R.id.pbProgress);
            view.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(getAdapterPosition());
            });
            view.findViewById(R.id.tvUpdate).setOnClickListener(v -> {
                if (listener != null) listener.onItemEditClick(getAdapterPosition());
                // Audios reloads its list on resume after an update, as after a create.
                Audios.isFromUpdate = true;
                EditVoiceDialog.display(mContext.getSupportFragmentManager(), list.get(getAdapterPosition()));
            });
            view.findViewById(R.id.ivDelete).setOnClickListener(v -> {
                if (listener != null) listener.onSongItemDeleteClicked(getAdapterPosition());
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemEditClick(int position);

        void onSongItemDeleteClicked(int position);
    }
}
