/*
 * Holds the reply to a login, which Gson fills with a status, masking flags, the list of masks,
 * collections of Template, Voice, PersonalizedSmsFile and FileToSmsFile items, and a nested User
 * object. Fields are private and reached only through plain getters and setters; there are no with
 * methods here. Gson builds nested types from the declared field types, so a JSON shape that does
 * not fit them makes parsing throw rather than yield partial data.
 */
package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class LoginResponse {
    @SerializedName("status")
    @Expose
    private Integer status;
    /**
     * Flags arrive as JSON numbers, not booleans. An absent key gives null, so a test such as
     * getOpenMasking() == 1 unboxes and throws NullPointerException on null.
     */
    @SerializedName("open_masking")
    @Expose
    private Integer openMasking;
    @SerializedName("general_mask")
    @Expose
    private Integer generalMask;
    @SerializedName("masks")
    @Expose
    private ArrayList<String> masks = null;
    @SerializedName("message")
    @Expose
    private ArrayList<String> message = null;
    @SerializedName("templates")
    @Expose
    private ArrayList<Template> templates = null;
    @SerializedName("voices")
    @Expose
    private ArrayList<Voice> voices = null;
    @SerializedName("personalized_sms_files")
    @Expose
    private ArrayList<PersonalizedSmsFile> personalizedSmsFiles = null;
    @SerializedName("file_to_sms_files")
    @Expose
    private ArrayList<FileToSmsFile> fileToSmsFiles = null;
    /**
     * Null when the user key is missing, so check getUser() before reading its members.
     */
    @SerializedName("user")
    @Expose
    private User user;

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

    public ArrayList<Voice> getVoices() {
        return voices;
    }

    public void setVoices(ArrayList<Voice> voices) {
        this.voices = voices;
    }

    public ArrayList<FileToSmsFile> getFileToSmsFiles() {
        return fileToSmsFiles;
    }

    public void setFileToSmsFiles(ArrayList<FileToSmsFile> fileToSmsFiles) {
        this.fileToSmsFiles = fileToSmsFiles;
    }

    public ArrayList<PersonalizedSmsFile> getPersonalizedSmsFiles() {
        return personalizedSmsFiles;
    }

    public void setPersonalizedSmsFiles(ArrayList<PersonalizedSmsFile> personalizedSmsFiles) {
        this.personalizedSmsFiles = personalizedSmsFiles;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // The two file lists are appended in the opposite order to their declaration, and the
        // nested user prints through its own toString.
        return new ToStringBuilder(this).append("status", status).append("openMasking", openMasking).append("generalMask", generalMask).append("masks", masks).append("message", message).append("templates", templates).append("voices", voices).append("fileToSmsFiles", fileToSmsFiles).append("personalizedSmsFiles", personalizedSmsFiles).append("user", user).toString();
    }
}
