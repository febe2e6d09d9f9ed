/*
 * Filled by Gson, which matches each field to the JSON key in its @SerializedName; only getters
 * are exposed, so a parsed reply is read as it arrived.
 */
package co.drameren.lifetimesms.Activities.DownloadSection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the download section list reply: the status, the messages, the paging counters and
 * one page of downloads.
 */
public class DownloadsResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * The paging counters are boxed Integers: a missing key leaves null rather than 0, and
     * unboxing that null into an int throws NullPointerException.
     */
    @SerializedName("skip")
    @Expose
    private Integer skip;
    @SerializedName("showing")
    @Expose
    private Integer showing;
    @SerializedName("total")
    @Expose
    private Integer total;
    /**
     * Stays null when the reply has no "downloads" key, because Gson keeps the field's initial
     * null.
     */
    @SerializedName("downloads")
    @Expose
    private ArrayList<Download> downloads = null;

    public Integer getStatus() {
        return status;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public Integer getSkip() {
        return skip;
    }

    public Integer getShowing() {
        return showing;
    }

    public Integer getTotal() {
        return total;
    }

    public ArrayList<Download> getDownloads() {
        return downloads;
    }
}
