/*
 * Gson fills each field from the JSON key in its @SerializedName. setDescription is the only
 * setter, so the description is the one field callers can change on a parsed file.
 */
package co.drameren.lifetimesms.Activities.Management.FileManagement.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one saved import file. filename is the stored name (null until stored),
 * originalName the uploaded one.
 */
public class File {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("filename")
    @Expose
    private String filename;
    @SerializedName("original_name")
    @Expose
    private String originalName;
    /**
     * The size is kept as the string the server sends, not as a number of bytes.
     */
    @SerializedName("size")
    @Expose
    private String size;
    @SerializedName("description")
    @Expose
    private String description;

    public Integer getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
