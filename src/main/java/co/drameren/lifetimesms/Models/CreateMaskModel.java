/*
 * Wraps a status, a message list and the list of Server entries, each null until Gson finds its
 * key.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the servers reply that fills the operator server spinners.
 */
public class CreateMaskModel {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * An empty servers array yields an empty list while a missing key leaves null, so check both
     * before filling a spinner.
     */
    @SerializedName("servers")
    @Expose
    private ArrayList<Server> servers = null;

    public Integer getStatus() {
        return status;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public ArrayList<Server> getServers() {
        return servers;
    }
}
