// Stand-in for the esafirm android-image-picker 2.x library (not served by any registry): only the members this app calls.
package com.esafirm.imagepicker.model;

/** A picked image, as a file on the device. */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
