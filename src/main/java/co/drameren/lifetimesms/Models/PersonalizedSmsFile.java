package co.drameren.lifetimesms.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one uploaded file in the login reply's "personalized_sms_files" list.
 */
public class PersonalizedSmsFile {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
