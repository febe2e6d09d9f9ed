package co.drameren.lifetimesms.Utils;

import android.view.View;

/**
 * A row that SwipeOnItemTouchAdapter has swiped open.
 */
public class SwipeHolder {

    final View front;

    SwipeHolder(View front) {
        this.front = front;
    }

    /**
     * Slides the row's front layer back over its hidden panel.
     */
    public void reset() {
        front.setTranslationX(0);
    }
}
