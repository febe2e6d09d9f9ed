/*
 * Holds one package as decoded from JSON: Gson fills the fields by their keys and the getters only
 * read them back. The numeric codes described on the class are kept as raw Integers, so turning
 * them into labels is left to the code that reads them. A null from any getter means the reply
 * lacked that key.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one package. type is 1 branded, 2 non-branded, 3 short code or 4 voice; forAll
 * is 1 for all users, 0 for selected ones; duration is "day", "month" or "year". The cart keeps the
 * whole object as JSON.
 */
public class Package {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("credit")
    @Expose
    private String credit;
    /**
     * credit, price and rate are strings rather than numbers, so any total built from them needs
     * parsing first.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("rate")
    @Expose
    private String rate;
    /**
     * unlimited, active and highVolume are Integers rather than booleans, so a test against them
     * must compare the number and allow for null.
     */
    @SerializedName("unlimited")
    @Expose
    private Integer unlimited;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("no_of_duration")
    @Expose
    private Integer noOfDuration;
    @SerializedName("for_all")
    @Expose
    private Integer forAll;
    @SerializedName("active")
    @Expose
    private Integer active;
    @SerializedName("high_volume")
    @Expose
    private Integer highVolume;
    /**
     * details holds one string per extra detail line, and it stays null if the reply has no
     * details key.
     */
    @SerializedName("details")
    @Expose
    private ArrayList<String> details = null;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }

    public String getCredit() {
        return credit;
    }

    public String getPrice() {
        return price;
    }

    public String getRate() {
        return rate;
    }

    public Integer getUnlimited() {
        return unlimited;
    }

    public String getDuration() {
        return duration;
    }

    public Integer getNoOfDuration() {
        return noOfDuration;
    }

    public Integer getForAll() {
        return forAll;
    }

    public Integer getActive() {
        return active;
    }

    public Integer getHighVolume() {
        return highVolume;
    }

    public ArrayList<String> getDetails() {
        return details;
    }
}
