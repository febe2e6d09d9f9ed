/*
 * Maps one bad word from JSON through Gson: the id and word keys fill these fields, which are read
 * through getters only.
 */
package co.drameren.lifetimesms.Activities.Security.BadWords.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one bad word.
 */
public class Badword {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("word")
    @Expose
    private String word;

    public Integer getId() {
        return id;
    }

    public String getWord() {
        return word;
    }
}
