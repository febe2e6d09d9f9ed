package co.drameren.lifetimesms.Activities.Notifications.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the message part of a notification's data: its colour name (danger, success,
 * primary, info, warning or default), title and text.
 */
public class Message {

    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;

    public String getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
