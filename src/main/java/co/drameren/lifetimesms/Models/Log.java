/*
 * Holds one entry of the SMS logs list, read-only once Gson fills it; other classes named Log sit
 * in the voice and credit packages, so code using two of them must qualify the names.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one SMS log. status is 0 pending, 1 sent, 2 failed.
 */
public class Log {

    /**
     * Boxed, so a missing key gives null; a switch or unboxing on it without a check throws
     * NullPointerException.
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
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * length is an Integer and price a String, kept as the reply sends them.
     */
    @SerializedName("length")
    @Expose
    private Integer length;
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * The server's message id, separate from the message text above.
     */
    @SerializedName("messageid")
    @Expose
    private String messageid;
    @SerializedName("created_at")
    @Expose
    private String createdAt;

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

    public String getMessage() {
        return message;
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
}
