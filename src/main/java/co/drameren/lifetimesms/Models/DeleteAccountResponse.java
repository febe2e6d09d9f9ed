/*
 * Holds the JSON reply that Gson builds for an account deletion request. Each snake_case key maps
 * onto a camelCase field through @SerializedName, and the getters and setters only read and
 * replace those fields. toString dumps every field for logging. All fields are wrapper or object
 * types, so a key missing from the reply leaves null rather than zero.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DeleteAccountResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    /**
     * Gson swaps in a new list when the key is present; otherwise this stays null. The getter
     * hands back the live list, so a caller's edits change this object.
     */
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * Declared Double while left_minutes is Integer. A fractional balance such as 12.5 parses
     * here, but the same value in an Integer field makes Gson throw.
     */
    @SerializedName("left_sms")
    @Expose
    private Double leftSms;
    @SerializedName("left_minutes")
    @Expose
    private Integer leftMinutes;
    @SerializedName("old_sms")
    @Expose
    private Double oldSms;
    @SerializedName("old_minutes")
    @Expose
    private Integer oldMinutes;
    @SerializedName("type")
    @Expose
    private String type;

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

    public Double getLeftSms() {
        return leftSms;
    }

    public void setLeftSms(Double leftSms) {
        this.leftSms = leftSms;
    }

    public Integer getLeftMinutes() {
        return leftMinutes;
    }

    public void setLeftMinutes(Integer leftMinutes) {
        this.leftMinutes = leftMinutes;
    }

    public Double getOldSms() {
        return oldSms;
    }

    public void setOldSms(Double oldSms) {
        this.oldSms = oldSms;
    }

    public Integer getOldMinutes() {
        return oldMinutes;
    }

    public void setOldMinutes(Integer oldMinutes) {
        this.oldMinutes = oldMinutes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("status", status).append("message", message).append("leftSms", leftSms).append("leftMinutes", leftMinutes).append("oldSms", oldSms).append("oldMinutes", oldMinutes).append("type", type).toString();
    }

}
