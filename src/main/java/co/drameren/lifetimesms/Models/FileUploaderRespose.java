/*
 * Minimal upload reply with public fields that Gson fills directly and callers read without
 * accessors; toString lists path before message, unlike the field order.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class FileUploaderRespose {
    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("message")
    @Expose
    public ArrayList<String> message = null;
    @SerializedName("path")
    @Expose
    public String path;

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("status", status).append("path", path).append("message", message).toString();
    }


}
