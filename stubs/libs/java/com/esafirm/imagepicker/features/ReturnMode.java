// Stand-in for the esafirm android-image-picker 2.x library (not served by any registry): only the members this app calls.
package com.esafirm.imagepicker.features;

/** Whether a pick returns at once; the platform picker always does. */
public enum ReturnMode {
    NONE, GALLERY_ONLY
}
