// Stand-in for the storage-chooser 2.0.4 library (com.codekidlabs.storagechooser, not served by any registry): only the members this app calls.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A file picker in an AlertDialog: it lists the folders and the files with an allowed extension
 * under the external storage directory, opens a folder on tap ("..", when shown, goes up) and hands
 * a tapped file's absolute path to the OnSelectListener.
 */
public class StorageChooser {

    public static final String FILE_PICKER = "file";

    private final Activity activity;
    private final List<String> extensions;
    private OnSelectListener listener;

    private StorageChooser(Activity activity, List<String> extensions) {
        this.activity = activity;
        this.extensions = extensions;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(Environment.getExternalStorageDirectory());
    }

    private void show(final File dir) {
        final List<File> entries = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (file.isDirectory() || allowed(file)) entries.add(file);
            }
        }
        final boolean up = !dir.equals(Environment.getExternalStorageDirectory());
        List<String> names = new ArrayList<>();
        if (up) names.add("..");
        for (File file : entries) names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        new AlertDialog.Builder(activity)
                .setTitle(dir.getAbsolutePath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    File picked = up ? (which == 0 ? dir.getParentFile() : entries.get(which - 1)) : entries.get(which);
                    if (picked.isDirectory()) {
                        show(picked);
                    } else if (listener != null) {
                        listener.onSelect(picked.getAbsolutePath());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean allowed(File file) {
        if (extensions == null || extensions.isEmpty()) return true;
        String name = file.getName();
        return extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    /** Only the activity and the extension filter matter here; the other options are taken and left alone. */
    public static class Builder {

        private Activity activity;
        private List<String> extensions;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withMemoryBar(boolean memoryBar) {
            return this;
        }

        public Builder allowCustomPath(boolean allowCustomPath) {
            return this;
        }

        /** FILE_PICKER, the only type used, is what the stand-in does. */
        public Builder setType(String type) {
            return this;
        }

        public Builder disableMultiSelect() {
            return this;
        }

        /** Extensions without the dot, e.g. "csv". */
        public Builder customFilter(List<String> extensions) {
            this.extensions = extensions;
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(activity, extensions);
        }
    }
}
