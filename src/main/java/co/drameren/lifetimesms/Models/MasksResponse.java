/*
 * Wraps one page of Mask objects with the reply's status, messages and paging counters, all
 * read-only after parsing.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the masks list reply: the status, the messages, the paging counters and
 * one page of masks.
 */
public class MasksResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * skip, showing and total are Integers that stay null when absent, so check them before any
     * arithmetic.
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
     * A missing masks key leaves null; an empty array gives an empty list.
     */
    @SerializedName("masks")
    @Expose
    private ArrayList<Mask> masks = null;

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

    public ArrayList<Mask> getMasks() {
        return masks;
    }
}
