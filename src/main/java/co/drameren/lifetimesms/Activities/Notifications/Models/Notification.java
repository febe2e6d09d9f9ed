package co.drameren.lifetimesms.Activities.Notifications.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one notification. data is JSON text read as NotificationsData; openActivity
 * names the screen a tap opens (e.g. "OPEN_ACCOUNTS_SCREEN").
 */
public class Notification {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("open_activity")
    @Expose
    public String openActivity;

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
