package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one mask. type is 1 branded or 3 short code; userId is "" when the mask is
 * assigned to no user; info is JSON text {"server":{...},"rates":{...}} keyed by operator;
 * letterHead is a file name or null.
 */
public class Mask {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("default")
    @Expose
    private Integer _default;
    @SerializedName("signature")
    @Expose
    private String signature;
    @SerializedName("approve")
    @Expose
    private Integer approve;
    @SerializedName("promotions")
    @Expose
    private Integer promotions;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("info")
    @Expose
    private String info;
    @SerializedName("letter_head")
    @Expose
    private String letterHead;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public Integer getDefault() {
        return _default;
    }

    public String getSignature() {
        return signature;
    }

    public Integer getApprove() {
        return approve;
    }

    public Integer getPromotions() {
        return promotions;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getInfo() {
        return info;
    }

    public String getLetterHead() {
        return letterHead;
    }
}
