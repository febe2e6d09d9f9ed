/*
 * Pairs a server's numeric id with its display name, one entry of CreateMaskModel's servers list.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one SMS server.
 */
public class Server {

    /**
     * Integer, so null when the reply omits server_id.
     */
    @SerializedName("server_id")
    @Expose
    private Integer serverId;
    @SerializedName("server_name")
    @Expose
    private String serverName;

    public Integer getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
