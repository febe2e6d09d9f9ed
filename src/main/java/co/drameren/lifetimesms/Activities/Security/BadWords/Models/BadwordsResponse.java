/*
 * Maps the bad words listing reply from JSON through Gson, filling each field from the key in its
 * SerializedName; only getters are offered.
 */
package co.drameren.lifetimesms.Activities.Security.BadWords.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the bad words list reply: the status, the messages, the paging counters and
 * one page of badwords.
 */
public class BadwordsResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    /**
     * Stays null when the reply has no message array.
     */
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * Boxed Integer, so a missing key leaves it null, and unboxing it to int then throws.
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
     * Null when the reply has no badwords key; AdapterBadWords counts a null list as zero rows.
     */
    @SerializedName("badwords")
    @Expose
    private ArrayList<Badword> badwords = null;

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

    public ArrayList<Badword> getBadwords() {
        return badwords;
    }
}
