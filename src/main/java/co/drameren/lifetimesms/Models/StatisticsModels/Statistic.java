package co.drameren.lifetimesms.Models.StatisticsModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one statistics row: its label (a date or mask name) and its message counts.
 */
public class Statistic {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("total")
    @Expose
    private Integer total;
    @SerializedName("delivered")
    @Expose
    private Integer delivered;
    @SerializedName("failed")
    @Expose
    private Integer failed;

    public String getName() {
        return name;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getDelivered() {
        return delivered;
    }

    public Integer getFailed() {
        return failed;
    }
}
