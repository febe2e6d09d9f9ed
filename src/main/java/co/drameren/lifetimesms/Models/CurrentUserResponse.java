package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the current-user reply: the fresh user and the count of unread notifications.
 */
public class CurrentUserResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("total_unread_notifications")
    @Expose
    private Integer totalUnreadNotifications;
    @SerializedName("user")
    @Expose
    private User user;

    public Integer getStatus() {
        return status;
    }

    public Integer getTotalUnreadNotifications() {
        return totalUnreadNotifications;
    }

    public User getUser() {
        return user;
    }
}
