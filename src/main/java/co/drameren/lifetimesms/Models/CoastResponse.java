/*
 * Read-only after Gson fills it; its fields let a screen show the quote before the user confirms
 * the send.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of an SMS quote: recipients, message parts, cost, balance left and the key that
 * send-sms confirms. Keys as in FileUploadResponse.
 */
public class CoastResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * recipient and messageCount are Integers, null when the reply omits them.
     */
    @SerializedName("recipient")
    @Expose
    private Integer recipient;
    @SerializedName("message_count")
    @Expose
    private Integer messageCount;
    /**
     * cost and left stay as the server's Strings, so summing or comparing them needs parsing
     * first, and their format is whatever the reply sends.
     */
    @SerializedName("cost")
    @Expose
    private String cost;
    @SerializedName("left")
    @Expose
    private String left;
    @SerializedName("key")
    @Expose
    private String key;

    public Integer getStatus() {
        return status;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public Integer getRecipient() {
        return recipient;
    }

    public Integer getMessageCount() {
        return messageCount;
    }

    public String getCost() {
        return cost;
    }

    public String getLeft() {
        return left;
    }

    public String getKey() {
        return key;
    }
}
