// Stand-in for the AlertView library (com.irozon.alertview, not served by any registry): only the members this app calls.
package com.irozon.alertview.objects;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.interfaces.AlertActionListener;

/** One button of an AlertView and what a click on it does. */
public class AlertAction {

    private final String title;
    private final AlertActionListener action;

    public AlertAction(String title, AlertActionStyle style, AlertActionListener action) {
        this.title = title;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public AlertActionListener getAction() {
        return action;
    }
}
