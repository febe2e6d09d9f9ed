/*
 * Gson-mapped response body carrying a status code, a list of message strings, a list of
 * TrafficFilter entries, three Integer counters (total, showing, skip) and a details string. Each
 * field takes its JSON key from @SerializedName, and @Expose marks it for Gson setups that only
 * include exposed fields. The getters and setters pass the stored references straight through, so
 * neither list is copied.
 */
package co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class TrafficFiltersResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    /**
     * Stays null when the JSON has no "message" key, so callers must null-check it before reading.
     */
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * Maps the snake-case JSON key "traffic_filter" to this field, which is null when the key is
     * absent.
     */
    @SerializedName("traffic_filter")
    @Expose
    private ArrayList<TrafficFilter> trafficFilter = null;
    /**
     * The boxed Integers here and below keep an absent key as null, not zero, so unboxing them
     * without a check can throw.
     */
    @SerializedName("total")
    @Expose
    private Integer total;
    @SerializedName("showing")
    @Expose
    private Integer showing;
    @SerializedName("skip")
    @Expose
    private Integer skip;
    @SerializedName("details")
    @Expose
    private String details;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public void setMessage(ArrayList<String> message) {
        this.message = message;
    }

    /**
     * Returns the live list, so any change the caller makes shows up in this object.
     */
    public ArrayList<TrafficFilter> getTrafficFilter() {
        return trafficFilter;
    }

    public void setTrafficFilter(ArrayList<TrafficFilter> trafficFilter) {
        this.trafficFilter = trafficFilter;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getShowing() {
        return showing;
    }

    public void setShowing(Integer showing) {
        this.showing = showing;
    }

    public Integer getSkip() {
        return skip;
    }

    public void setSkip(Integer skip) {
        this.skip = skip;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Each list is rendered through its own toString, so every TrafficFilter appears as its own
     * ToStringBuilder output.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("status", status)
                .append("message", message)
                .append("trafficFilter", trafficFilter)
                .append("total", total)
                .append("showing", showing)
                .append("skip", skip)
                .append("details", details)
                .toString();
    }

}
