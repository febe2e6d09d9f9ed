package co.drameren.lifetimesms.Models.CreditLogsModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the credit logs reply: the status, the messages, the skip for the next page and one
 * page of logs.
 */
public class CreditLogsResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    @SerializedName("skip")
    @Expose
    private Integer skip;
    @SerializedName("logs")
    @Expose
    private ArrayList<Log> logs = null;

    public Integer getStatus() {
        return status;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public Integer getSkip() {
        return skip;
    }

    public ArrayList<Log> getLogs() {
        return logs;
    }
}
