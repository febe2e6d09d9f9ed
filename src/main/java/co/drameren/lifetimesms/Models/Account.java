/*
 * Holds one account parsed by Gson from the accounts list, or built in code for a group or package
 * pick. Gson writes the annotated fields directly, so only id, name, phone, accessLevel and
 * selected have setters; the rest are read-only once parsed.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one account in the accounts list. The group and package screens also build
 * accounts by hand to keep the users picked for a group, with their access level ("0" none,
 * "1" read, "2" write, "3" protected) and the row's selected flag, which is not part of the reply.
 */
public class Account {

    /**
     * Boxed like the other numeric fields, so it is null when the reply leaves the key out;
     * unboxing it to int without a check throws NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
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
    /**
     * Credit balances and their expiry dates arrive and stay as Strings, so any arithmetic or date
     * logic must parse them first.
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
     * approve, voiceMessage, demoAccount, customizeServer and sensorState are Integer values read
     * as sent; compare them with equals or after a null check.
     */
    @SerializedName("approve")
    @Expose
    private Integer approve;
    @SerializedName("voice_message")
    @Expose
    private Integer voiceMessage;
    @SerializedName("demo_account")
    @Expose
    private Integer demoAccount;
    @SerializedName("customize_server")
    @Expose
    private Integer customizeServer;
    @SerializedName("sensor_state")
    @Expose
    private Integer sensorState;
    /**
     * Kept as a String, so a level test is a string comparison, for example
     * "2".equals(getAccessLevel()).
     */
    @SerializedName("access_level")
    @Expose
    private String accessLevel;
    /**
     * Has no Expose or SerializedName annotation and starts false; a Gson set to require Expose
     * leaves it out, and setSelected touches only this object.
     */
    private boolean selected;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setPhone(String phone) {
        this.phone = phone;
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

    public Integer getApprove() {
        return approve;
    }

    public Integer getVoiceMessage() {
        return voiceMessage;
    }

    public Integer getDemoAccount() {
        return demoAccount;
    }

    public Integer getCustomizeServer() {
        return customizeServer;
    }

    public Integer getSensorState() {
        return sensorState;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
