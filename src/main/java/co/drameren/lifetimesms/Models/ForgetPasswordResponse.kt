/*
 * Gson model for a forgot-password reply: status, code and userId stay null when their JSON keys
 * are absent, and toString prints all four fields.
 */
package co.drameren.lifetimesms.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import org.apache.commons.lang3.builder.ToStringBuilder

class ForgetPasswordResponse {

    @SerializedName("status")
    @Expose
    var status: Int? = null
    /**
     * The message key is read as an array of strings, and the list starts empty when the key is
     * missing.
     */
    @SerializedName("message")
    @Expose
    var message: ArrayList<String> = arrayListOf()

    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("user_id")
    @Expose
    var userId: Int? = null

    override fun toString(): String {
        return ToStringBuilder(this).append("status", status).append("message", message).append("code", code).append("userId", userId).toString()
    }

}
