/*
 * Holds one entry of the voice logs list, read-only after parsing. It has the SMS Log's fields
 * except the message text and adds show_number and path; sharing the simple name Log with two
 * other models means code using both must qualify one.
 */
package co.drameren.lifetimesms.Models.VoiceLogsModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one voice log. status is 0 pending, 1 sent, 2 failed; path is the voice file
 * name and showNumber the number shown to the recipient.
 */
public class Log {

    /**
     * Boxed, so a missing key gives null; check it before a switch or unboxing.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("to")
    @Expose
    private String to;
    @SerializedName("from")
    @Expose
    private String from;
    @SerializedName("operator")
    @Expose
    private String operator;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * length is an Integer and price a String, as the reply sends them.
     */
    @SerializedName("length")
    @Expose
    private Integer length;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("messageid")
    @Expose
    private String messageid;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("show_number")
    @Expose
    private String showNumber;
    /**
     * Only the file name is held; building a playable location from it is left to the caller.
     */
    @SerializedName("path")
    @Expose
    private String path;

    public Integer getStatus() {
        return status;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getOperator() {
        return operator;
    }

    public String getChannel() {
        return channel;
    }

    public String getType() {
        return type;
    }

    public Integer getLength() {
        return length;
    }

    public String getPrice() {
        return price;
    }

    public String getMessageid() {
        return messageid;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public String getPath() {
        return path;
    }
}
