package co.drameren.lifetimesms.Models.StatisticsModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the statistics reply (also the reply of an export): one row per date, mask
 * or total, as the filters ask.
 */
public class StatisticsResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    @SerializedName("statistics")
    @Expose
    private ArrayList<Statistic> statistics = null;

    public Integer getStatus() {
        return status;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public ArrayList<Statistic> getStatistics() {
        return statistics;
    }
}
