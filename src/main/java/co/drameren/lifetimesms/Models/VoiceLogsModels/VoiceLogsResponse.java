package co.drameren.lifetimesms.Models.VoiceLogsModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the voice logs reply: the status, the messages, the skip for the next page and one
 * page of logs.
 */
public class VoiceLogsResponse {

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
