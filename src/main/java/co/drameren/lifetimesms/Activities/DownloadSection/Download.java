package co.drameren.lifetimesms.Activities.DownloadSection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one exported file in the download section. file_path is the full URL to
 * download; details says what was exported.
 */
public class Download {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("file_path")
    @Expose
    private String filePath;
    @SerializedName("details")
    @Expose
    private Details details;
    @SerializedName("download")
    @Expose
    private Integer download;

    public Integer getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public Details getDetails() {
        return details;
    }

    public Integer getDownload() {
        return download;
    }
}
