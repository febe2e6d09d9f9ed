/*
 * Maps a JSON key named "JSONArray" to a list of strings through Gson; only subclasses can be
 * instantiated.
 */
package co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class MoreDetailsDataModel {

    @SerializedName("JSONArray")
    @Expose
    private List<String> JSONArray = null;

    public List<String> getJSONArray() {
        return JSONArray;
    }

    public void setJSONArray(List<String> JSONArray) {
        this.JSONArray = JSONArray;
    }

}
