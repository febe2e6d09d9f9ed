package co.drameren.lifetimesms.Utils;

import android.view.View;

/**
 * Row click callback of the list adapters; isLongClick tells a long press from a tap.
 */
public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
