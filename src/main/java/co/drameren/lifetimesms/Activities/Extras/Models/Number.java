/*
 * Gson fills each field from the JSON key in its @SerializedName. setTo is the only setter, so the
 * recipient number is the one field callers can change after parsing.
 */
package co.drameren.lifetimesms.Activities.Extras.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one special number: the recipient number, its owner, the operator, server and
 * rate it uses, a comment and whether it is approved (1).
 */
public class Number {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("to")
    @Expose
    private String to;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("operator")
    @Expose
    private String operator;
    @SerializedName("server")
    @Expose
    private String server;
    /**
     * The rate is kept as the string the server sends, not as a number.
     */
    @SerializedName("rate")
    @Expose
    private String rate;
    @SerializedName("comment")
    @Expose
    private String comment;
    /**
     * Boxed, so a missing key leaves null, and comparing it with == 1 unboxes it and throws
     * NullPointerException.
     */
    @SerializedName("approve")
    @Expose
    private Integer approve;

    public Integer getId() {
        return id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getOperator() {
        return operator;
    }

    public String getServer() {
        return server;
    }

    public String getRate() {
        return rate;
    }

    public String getComment() {
        return comment;
    }

    public Integer getApprove() {
        return approve;
    }
}
