// Stand-in for the FabulousFilter 0.0.5 library (com.allattentionhere.fabulousfilter, not served by any registry): only the members this app calls.
package com.allattentionhere.fabulousfilter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A filter sheet: subclasses build their view in setupDialog, hand it to setMainContentView and
 * then call super.setupDialog, which shows it in the bottom sheet. closeFilter(result) closes the
 * sheet and passes result to the Callbacks; closing it any other way (swipe, back, outside tap)
 * passes "swiped_down". While the sheet is open the parent FAB shrinks away; the AnimationListener
 * hears when that starts and ends, and the same when it grows back on close.
 */
public class AAH_FabulousFragment extends BottomSheetDialogFragment {

    private View mainContentView;
    private FloatingActionButton parentFab;
    private Callbacks callbacks;
    private AnimationListener animationListener;
    private int animationDuration = 500;
    private int peekHeight = 400;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setContentView(mainContentView);
        ((BottomSheetDialog) dialog).getBehavior()
                .setPeekHeight((int) (peekHeight * getResources().getDisplayMetrics().density));
        dialog.setOnShowListener(d -> animateFab(0f, true));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callbacks != null) callbacks.onResult("swiped_down");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        animateFab(1f, false);
    }

    private void animateFab(float scale, final boolean open) {
        if (animationListener != null) {
            if (open) animationListener.onOpenAnimationStart(); else animationListener.onCloseAnimationStart();
        }
        Runnable end = () -> {
            if (animationListener == null) return;
            if (open) animationListener.onOpenAnimationEnd(); else animationListener.onCloseAnimationEnd();
        };
        if (parentFab == null) {
            end.run();
        } else {
            parentFab.animate().scaleX(scale).scaleY(scale).setDuration(animationDuration).withEndAction(end);
        }
    }

    /** Closes the sheet and hands o to the Callbacks. */
    public void closeFilter(Object o) {
        dismiss();
        if (callbacks != null) callbacks.onResult(o);
    }

    /** In milliseconds. */
    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    /** In dp. */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /** The row that stays at the bottom; the sheet's own layout already keeps it there. */
    public void setViewgroupStatic(View view) {
    }

    /** The sheet's main view; the stand-in has no reveal animation for it. */
    public void setViewMain(View view) {
    }

    public void setMainContentView(View contentView) {
        mainContentView = contentView;
    }

    public void setParentFab(FloatingActionButton fab) {
        parentFab = fab;
    }

    public interface Callbacks {
        void onResult(Object result);
    }

    public interface AnimationListener {
        void onOpenAnimationStart();

        void onOpenAnimationEnd();

        void onCloseAnimationStart();

        void onCloseAnimationEnd();
    }
}
