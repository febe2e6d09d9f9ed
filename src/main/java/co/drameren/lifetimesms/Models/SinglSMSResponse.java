/*
 * Models a JSON reply with the same six keys and Java types that open LoginResponse: status, two
 * masking flags, masks, message and templates. Gson fills the private fields, the getters return
 * them as stored, and toString prints all six for logging.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SinglSMSResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("open_masking")
    @Expose
    private Integer openMasking;
    @SerializedName("general_mask")
    @Expose
    private Integer generalMask;
    /**
     * Masks arrive as plain strings; the field is null when the key is missing. The getter returns
     * the live list, so editing it changes this object.
     */
    @SerializedName("masks")
    @Expose
    private ArrayList<String> masks = null;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    /**
     * Each element is a Template built by Gson from the generic field type; a JSON value that is
     * not an array here makes parsing throw.
     */
    @SerializedName("templates")
    @Expose
    private ArrayList<Template> templates = null;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getOpenMasking() {
        return openMasking;
    }

    public void setOpenMasking(Integer openMasking) {
        this.openMasking = openMasking;
    }

    public Integer getGeneralMask() {
        return generalMask;
    }

    public void setGeneralMask(Integer generalMask) {
        this.generalMask = generalMask;
    }

    public ArrayList<String> getMasks() {
        return masks;
    }

    public void setMasks(ArrayList<String> masks) {
        this.masks = masks;
    }

    public ArrayList<String> getMessage() {
        return message;
    }

    public void setMessage(ArrayList<String> message) {
        this.message = message;
    }

    public ArrayList<Template> getTemplates() {
        return templates;
    }

    public void setTemplates(ArrayList<Template> templates) {
        this.templates = templates;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("status", status).append("openMasking", openMasking).append("generalMask", generalMask).append("masks", masks).append("message", message).append("templates", templates).toString();
    }
}
