// Stand-in for the esafirm android-image-picker 2.x library (not served by any registry): only the members this app calls.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import androidx.fragment.app.Fragment;
import com.esafirm.imagepicker.model.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the platform's image picker (ACTION_GET_CONTENT, image/*) for a result on the Activity or
 * Fragment it was created for. The result's images are files: a content:// image is copied into
 * the cache directory, a file:// one is used where it is. The platform picker has no toolbar,
 * folder view, camera or theme of its own, so those options are taken and left alone.
 */
public class ImagePicker {

    static final int REQUEST_CODE = 4711;
    private static Context appContext;
    private static int maxImages = Integer.MAX_VALUE;

    private final Activity activity;
    private final Fragment fragment;
    private boolean multiple;
    private int limit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        return this;
    }

    public ImagePicker single() {
        multiple = false;
        return this;
    }

    public ImagePicker multi() {
        multiple = true;
        return this;
    }

    /** At most this many images of a multiple pick are returned. */
    public ImagePicker limit(int count) {
        limit = count;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker imageDirectory(String directory) {
        return this;
    }

    public ImagePicker theme(int theme) {
        return this;
    }

    public ImagePicker enableLog(boolean enable) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        maxImages = multiple ? limit : 1;
        if (fragment != null) {
            appContext = fragment.requireContext().getApplicationContext();
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } else {
            appContext = activity.getApplicationContext();
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<Image> images = new ArrayList<>();
        // The stub trims a multiple pick to the limit only after it is made and silently drops the
        // rest. The library's own picker screen stops the user from selecting more than the limit.
        for (Uri uri : uris.subList(0, Math.min(uris.size(), maxImages))) {
            String path = "content".equals(uri.getScheme()) ? copyToCache(uri) : uri.getPath();
            if (path != null) images.add(new Image(path));
        }
        return images;
    }

    private static String copyToCache(Uri uri) {
        File dir = new File(appContext.getCacheDir(), "imagepicker");
        dir.mkdirs();
        try {
            String name = uri.getLastPathSegment();
            try (Cursor c = appContext.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) name = c.getString(0);
            } catch (RuntimeException noDisplayName) {
                // the last path segment names the copy
            }
            File file = new File(dir, System.currentTimeMillis() + "_" + new File("" + name).getName());
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
