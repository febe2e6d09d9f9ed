// Stand-in for the AlertView library (com.irozon.alertview, not served by any registry): only the members this app calls.
package com.irozon.alertview;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.irozon.alertview.objects.AlertAction;
import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet with a title, a message (left out when empty) and one button per action; a click
 * on a button closes the sheet and then calls the action's listener.
 */
public class AlertView {

    private final String title;
    private final String message;
    private final List<AlertAction> actions = new ArrayList<>();

    public AlertView(String title, String message, AlertStyle style) {
        this.title = title;
        this.message = message;
    }

    public void addAction(AlertAction action) {
        actions.add(action);
    }

    /** LIGHT, the only theme, is the bottom sheet's own look. */
    public void setTheme(AlertTheme theme) {
    }

    public void show(AppCompatActivity activity) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(32, 32, 32, 32);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        sheet.addView(titleView);
        if (message != null && !message.isEmpty()) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            sheet.addView(messageView);
        }
        for (final AlertAction action : actions) {
            Button button = new Button(activity);
            button.setText(action.getTitle());
            button.setOnClickListener(v -> {
                dialog.dismiss();
                action.getAction().onActionClick(action);
            });
            sheet.addView(button);
        }
        dialog.setContentView(sheet);
        dialog.show();
    }
}
