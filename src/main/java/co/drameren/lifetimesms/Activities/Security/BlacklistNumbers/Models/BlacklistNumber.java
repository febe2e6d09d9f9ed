/*
 * Maps one blacklisted number from JSON through Gson: the id and phone keys fill these fields,
 * which are read through getters only.
 */
package co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one blacklisted number.
 */
public class BlacklistNumber {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("phone")
    @Expose
    private String phone;

    public Integer getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }
}
