// Stand-in for the AlertView library (com.irozon.alertview, not served by any registry): only the members this app calls.
package com.irozon.alertview.interfaces;

import com.irozon.alertview.objects.AlertAction;

public interface AlertActionListener {
    void onActionClick(AlertAction action);
}
