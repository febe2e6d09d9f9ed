package co.drameren.lifetimesms.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.drameren.lifetimesms.Models.SelectImagesModel;
import co.drameren.lifetimesms.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Thumbnails of the related images picked for a mask, each with a remove icon. The list is the
 * caller's own, so a removed image is no longer sent. The add button shows while fewer than five
 * images are picked, the most a mask takes.
 */
public class AdapterSelectImages extends RecyclerView.Adapter<AdapterSelectImages.ViewHolder> {

    private static final int MAX_IMAGES = 5;
    private ArrayList<SelectImagesModel> list;
    private Context mContext;
    private ImageView ivAdd;

    public AdapterSelectImages(ArrayList<SelectImagesModel> list, Context mContext, ImageView ivAdd) {
        this.list = list;
        this.mContext = mContext;
        this.ivAdd = ivAdd;
        showAddButton();
    }

    /**
     * Swaps the backing list without notifying; the caller refreshes the rows.
     */
    public void setItems(ArrayList<SelectImagesModel> list) {
        this.list = list;
        showAddButton();
    }

    private void showAddButton() {
        ivAdd.setVisibility(list.size() < MAX_IMAGES ? View.VISIBLE : View.GONE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(mContext).load(list.get(position).getFinalImage()).into(holder.ivImage);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        public ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            view.findViewById(R.id.ivRemove).setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                list.remove(position);
                notifyItemRemoved(position);
                showAddButton();
            });
        }
    }
}
