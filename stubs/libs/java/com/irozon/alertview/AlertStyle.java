// Stand-in for the AlertView library (com.irozon.alertview, not served by any registry): only the members this app calls.
package com.irozon.alertview;

/** How the alert is shown. */
public enum AlertStyle {
    BOTTOM_SHEET
}
