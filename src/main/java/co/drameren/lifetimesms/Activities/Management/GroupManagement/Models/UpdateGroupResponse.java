package co.drameren.lifetimesms.Activities.Management.GroupManagement.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the reply that loads one group for editing: the group and the users it is
 * shared with, each with an access level.
 */
public class UpdateGroupResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    @SerializedName("group")
    @Expose
    private Group group;
    @SerializedName("users_access_level")
    @Expose
    private ArrayList<UsersAccessLevel> usersAccessLevel = null;

    public Integer getStatus() {
        return status;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public Group getGroup() {
        return group;
    }

    public ArrayList<UsersAccessLevel> getUsersAccessLevel() {
        return usersAccessLevel;
    }
}
