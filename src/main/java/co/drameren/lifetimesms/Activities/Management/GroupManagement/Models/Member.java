/*
 * Carries one decoded member; all four fields are boxed or reference types, so any key missing
 * from the reply leaves its getter returning null.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one member (name and phone) of a group.
 */
public class Member {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("group_id")
    @Expose
    private Integer groupId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * Compare with equals or null-check before unboxing.
     */
    public Integer getId() {
        return id;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
