package co.drameren.lifetimesms.Utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Keys shared by several screens, and the download helper.
 */
public class Constants {

    /**
     * TinyDB key: true when fingerprint sign-in is on; stored user data then survives a sign-out.
     */
    public static final String FingerPrintEnabled = "FingerPrintEnabled";
    /**
     * TinyDB key of the accounts picked for a group (a JSON list of Account).
     */
    public static final String SELECTED_ACCOUNTS = "SELECTED_ACCOUNTS";
    /**
     * Intent extra carrying a group's id.
     */
    public static final String GroupID = "GroupID";

    /**
     * Queues url with DownloadManager into Downloads/LifetimeSMS, named after the last path
     * segment of url.
     */
    public static void downloadFile(String url, Activity activity) {
        String[] split = url.split("/");
        String nameOfFile = split[split.length - 1];

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("LifetimeSMS")
                .setDescription("File downloading is in progress...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/LifetimeSMS/" + nameOfFile)
                .setMimeType("*/*")
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
