package co.drameren.lifetimesms.Models.CreditLogsModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one credit log: the SMS and minutes added to or removed from an account.
 */
public class Log {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("sms")
    @Expose
    private String sms;
    @SerializedName("minutes")
    @Expose
    private String minutes;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public String getUsername() {
        return username;
    }

    public String getSms() {
        return sms;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
