// Stand-in for the AlertView library (com.irozon.alertview, not served by any registry): only the members this app calls.
package com.irozon.alertview;

/** How an action button looks. */
public enum AlertActionStyle {
    DEFAULT
}
