package co.drameren.lifetimesms.Activities.Management.VoiceManagement.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one voice in voice management. path is the audio file name under the voices
 * folder; info is JSON text {"server":{...},"rates":{...}} keyed by operator.
 */
public class Voice {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("approve")
    @Expose
    private Integer approve;
    @SerializedName("info")
    @Expose
    private String info;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public Integer getApprove() {
        return approve;
    }

    public String getInfo() {
        return info;
    }
}
