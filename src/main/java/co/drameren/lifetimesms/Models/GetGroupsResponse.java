/*
 * Models a reply that returns groups along with counters named skip, showing, selected and total,
 * all filled by Gson from the matching JSON keys. Besides getters and setters, each field has a
 * with method that assigns it and returns this for chaining. The groups_data array becomes an
 * ArrayList of GroupsDatum elements, which Gson builds from the generic type of the field.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class GetGroupsResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * The four counters are Integer wrappers, so any of them is null when the reply omits its key;
     * compare with equals or check for null before unboxing.
     */
    @SerializedName("skip")
    @Expose
    private Integer skip;
    @SerializedName("showing")
    @Expose
    private Integer showing;
    @SerializedName("selected")
    @Expose
    private Integer selected;
    @SerializedName("total")
    @Expose
    private Integer total;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Stays null when groups_data is absent, while an empty JSON array gives an empty list, so
     * callers must tell these two cases apart before iterating.
     */
    @SerializedName("groups_data")
    @Expose
    private ArrayList<GroupsDatum> groupsData = null;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public GetGroupsResponse withStatus(Integer status) {
        this.status = status;
        return this;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public void setMessage(ArrayList<String> message) {
        this.message = message;
    }

    public GetGroupsResponse withMessage(ArrayList<String> message) {
        this.message = message;
        return this;
    }

    public Integer getSkip() {
        return skip;
    }

    public void setSkip(Integer skip) {
        this.skip = skip;
    }

    public GetGroupsResponse withSkip(Integer skip) {
        this.skip = skip;
        return this;
    }

    public Integer getShowing() {
        return showing;
    }

    public void setShowing(Integer showing) {
        this.showing = showing;
    }

    public GetGroupsResponse withShowing(Integer showing) {
        this.showing = showing;
        return this;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public GetGroupsResponse withSelected(Integer selected) {
        this.selected = selected;
        return this;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public GetGroupsResponse withTotal(Integer total) {
        this.total = total;
        return this;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GetGroupsResponse withType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * response.
     */
    public ArrayList<GroupsDatum> getGroupsData() {
        return groupsData;
    }

    public void setGroupsData(ArrayList<GroupsDatum> groupsData) {
        this.groupsData = groupsData;
    }

    public GetGroupsResponse withGroupsData(ArrayList<GroupsDatum> groupsData) {
        this.groupsData = groupsData;
        return this;
    }

    @Override
    public String toString() {
        // Each GroupsDatum in the list prints through its own toString, so the output is only as
        // detailed as that type makes it.
        return new ToStringBuilder(this).append("status", status).append("message", message).append("skip", skip).append("showing", showing).append("selected", selected).append("total", total).append("type", type).append("groupsData", groupsData).toString();
    }

}
