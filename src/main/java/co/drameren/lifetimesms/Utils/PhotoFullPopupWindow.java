package co.drameren.lifetimesms.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import co.drameren.lifetimesms.R;

import com.bumptech.glide.Glide;

/**
 * Full-screen popup that shows one picture. It opens as soon as it is built; the close button
 * dismisses it. The layout must contain ivPhoto and ivClose.
 */
public class PhotoFullPopupWindow extends PopupWindow {

    /**
     * Shows bitmap when it is not null, else loads imageUrl.
     */
    public PhotoFullPopupWindow(Context context, int layout, View anchor, String imageUrl, Bitmap bitmap) {
        super(LayoutInflater.from(context).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getContentView();
        setFocusable(true);
        ImageView ivPhoto = view.findViewById(R.id.ivPhoto);
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        if (bitmap != null) {
            ivPhoto.setImageBitmap(bitmap);
        } else {
            Glide.with(context).load(imageUrl).into(ivPhoto);
        }
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
