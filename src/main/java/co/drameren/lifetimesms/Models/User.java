/*
 * UpdateProfileResponse also carries one; with no setters, an update means replacing the whole
 * object with a freshly parsed one rather than editing its fields.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the signed-in user, the "user" object of the login and current-user replies.
 * Credits and expiry dates are kept as the server's strings; a null expiry date means unlimited.
 */
public class User {

    /**
     * The only primitive field: a missing id gives 0, not null, while every other numeric field
     * here is a boxed Integer that gives null.
     */
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * apiSessionId and apiSecret come from the reply and are held as plain Strings for as long as
     * this object lives.
     */
    @SerializedName("api_session_id")
    @Expose
    private String apiSessionId;
    /**
     * isAdmin is an Integer, so test it with equals or after a null check rather than by unboxing.
     */
    @SerializedName("is_admin")
    @Expose
    private Integer isAdmin;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    /**
     * sms and minutes keep the server's text, so showing them needs no conversion but arithmetic
     * needs parsing.
     */
    @SerializedName("sms")
    @Expose
    private String sms;
    @SerializedName("minutes")
    @Expose
    private String minutes;
    @SerializedName("sms_credit_type")
    @Expose
    private String smsCreditType;
    @SerializedName("sms_expiry_date")
    @Expose
    private String smsExpiryDate;
    @SerializedName("minutes_expiry_date")
    @Expose
    private String minutesExpiryDate;
    /**
     * statsNotification and voiceMessage are Integer settings read as sent; a missing key leaves
     * null.
     */
    @SerializedName("stats_notification")
    @Expose
    private Integer statsNotification;
    @SerializedName("voice_message")
    @Expose
    private Integer voiceMessage;
    @SerializedName("api_secret")
    @Expose
    private String apiSecret;

    public int getId() {
        return id;
    }

    public String getApiSessionId() {
        return apiSessionId;
    }

    public Integer getIsAdmin() {
        return isAdmin;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSms() {
        return sms;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getSmsCreditType() {
        return smsCreditType;
    }

    public String getSmsExpiryDate() {
        return smsExpiryDate;
    }

    public String getMinutesExpiryDate() {
        return minutesExpiryDate;
    }

    public Integer getStatsNotification() {
        return statsNotification;
    }

    public Integer getVoiceMessage() {
        return voiceMessage;
    }

    public String getApiSecret() {
        return apiSecret;
    }
}
