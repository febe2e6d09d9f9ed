package co.drameren.lifetimesms.Activities.Notifications.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a notification's data text.
 */
public class NotificationsData {

    @SerializedName("message")
    @Expose
    private Message message;

    public Message getMessage() {
        return message;
    }
}
