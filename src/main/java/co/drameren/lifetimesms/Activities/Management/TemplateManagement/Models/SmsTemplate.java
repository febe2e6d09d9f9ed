/*
 * Holds one decoded template; AdapterTemplates shows its title and message in a row, and with no
 * setters its fields change only through Gson.
 */
package co.drameren.lifetimesms.Activities.Management.TemplateManagement.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one SMS template in template management.
 */
public class SmsTemplate {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Null when the reply has no id.
     */
    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
